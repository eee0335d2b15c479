/*
 * Base Android activity for composing a post: title and content fields, a hold-to-record voice
 * note, photos from an album picker or the camera, @-mentions inserted into the content, and share
 * blocks for a shop, item or commodity. Picked photos are kept twice: as maps in list, which is
 * also the upload queue, and as paths in showPaths, which backs the grid adapter. Uploading is a
 * chain driven by message 2 on myhandler. Each step polls one image, compresses and uploads it,
 * and receiveSuccess or receiveFail sends message 2 again, so images go one at a time until the
 * queue is empty and handsUp runs. Share blocks are tracked in shareContainer under the same key
 * that is set as their close button's tag, so a close click can remove both the view and the
 * entry.
 */
package com.selbenor.guquan.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.ChooseUserItemAndCommodityActivity;
import com.selbenor.guquan.MentionsFriendsListActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.appUtil.AppendViewHelper;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.bean.BusinessEntity;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.imgchoose.PhotoAlbumActivity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;
import com.selbenor.guquan.widget.MyGridView;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRepeatActivity extends BaseActivity implements NetReceiveDelegate, View.OnClickListener {

	/**
	 * Created anew by each showShareDialog call and dismissed by hideShareDialog; null until the
	 * dialog is first shown.
	 */
	private AlertDialog shareDialog;
	/**
	 * One recorder is reused for every recording: stopRecord resets it to the initial state so
	 * record can configure it again.
	 */
	protected MediaRecorder mediaRecorder;
	/**
	 * Appended to each recording's file name; matches the AMR_NB output format chosen in record.
	 */
	protected final String suffix=".amr";
	protected MediaPlayer mediaPlayer;
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; the matching file path is kept in temppath.
	 */
	protected Uri tempUri;

	/**
	 * Server image URLs from successful uploads, added in the order the responses arrive.
	 */
	protected ArrayList<String> paths;
	/**
	 * Current voice file; set to "" when a recording is too short or when the voice note is
	 * closed.
	 */
	protected String path="";

	
	//整个录音块
	protected RelativeLayout voiceRecorderLayout;
	//按住说话
	protected TextView voiceRecordeTip;
	//录音按钮
	protected Button recorderButton;
	//完成录音
	protected LinearLayout completeRecorderHandle;
	//确定按钮
	protected Button voiceEnsureButton;
	//取消按钮
	private Button closePannelButton;

	protected RelativeLayout voicePlayAreaLayout;
	protected Button voicePlayButton;
	protected Button tempPlayButton;
	protected Button closeVoiceButton;
	/**
	 * Set to true only when a recording is confirmed with the ensure button.
	 */
	protected boolean  editVoice=false;

	/**
	 * Camera output path, read back when request code 1 returns.
	 */
	protected String temppath;
	/**
	 * Press and release times of the record button; their difference decides whether a recording
	 * is too short and gives the seconds shown on the play button.
	 */
	protected long startMillis=0;
	protected long endMillis=0;


	protected MyGridView gridView;
	protected AppendImagesAdapter appendImagesAdapter;
	protected ArrayList<String> showPaths;
	protected RelativeLayout picsShowAreaLayout;
	

	/**
	 * Each map holds "path" and "imageName", and album entries may also carry "originalUrl";
	 * uploads poll from the front.
	 */
	protected LinkedList<Map<String,String>> list;
	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the activity's
	 * construction thread, so the Timer callback and network callbacks can post UI work through
	 * it.
	 */
	protected Myhandler myhandler=new Myhandler();
	/**
	 * Divisor applied to the recorder's max amplitude before the decibel-style scaling in
	 * updateMicStatus.
	 */
	protected int base=400;
	/**
	 * Milliseconds between mic level polls.
	 */
	protected int space=300;
	protected Handler handler;
	/**
	 * Counts uploads started; the nine-image limit is checked only while it is still 0.
	 */
	private int index=0;
	protected RelativeLayout  uploadBackground;
	protected TextView  uploadTextView;
	protected ProgressBar  uploadProgressBar;
	/**
	 * Denominator of the progress text and bar; it must be non-zero before a second upload step
	 * runs, because index*100/uploadSize divides by it.
	 */
	protected int uploadSize=0;
	protected AppendViewHelper appendViewHelper;
	protected EditText contentEditText;
	
	protected EditText titleEditText;
	
	protected RelativeLayout shareBlockLayout;
	
	protected LinearLayout addShareBlockLayout;
	/**
	 * Keys are "item"+id, "commodity"+id, or the bare shop id; values hold share_id and share_type
	 * (1 shop, 2 item, 3 commodity).
	 */
	protected Map<String,Map<String,String>> shareContainer=new HashMap<String, Map<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks views up, and initData runs first because
		// initView hands the adapter it creates to the grid.
		setContentView(R.layout.activity_common_repeat);
		initData();
		initView();
	}
	
	protected void initData(){
		// The recordings directory must exist before the recorder writes its output file there.
		createFileDirectory();
		mediaPlayer = new MediaPlayer();
		paths=new ArrayList<String>();
		
	
		showPaths=new ArrayList<String>();
		list=new LinkedList<Map<String,String>>();
		appendImagesAdapter=new AppendImagesAdapter(showPaths);
		

		// Stopping and resetting on completion returns the player to idle, which play needs before
		// setDataSource.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
                 mp.stop();
                 mp.reset();
				
			}
		});
		// play uses prepareAsync, so playback begins here, once preparation finishes.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
                 mp.start();			
			}
		});
		// Returning true marks the error as handled, so the completion listener is not called
		// afterwards; the reset readies the player for the next play.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {	
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(mp.isPlaying()){
					mp.stop();
				}
				mp.reset();
				return true;
			}
		});
		mediaRecorder = new MediaRecorder();
		// Runs the mic level polling loop; stopRecord removes its pending callback.
		handler = new Handler();
		
		
	}
	
	protected void initView(){
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default,0);
		

		Button btnBackButton=(Button)findViewById(R.id.btn_back);
		// The buttons share onClickListener, which switches on the view id.
		btnBackButton.setOnClickListener(onClickListener);
		
		voicePlayAreaLayout=(RelativeLayout)findViewById(R.id.rl_play_area);
		voicePlayButton=(Button)findViewById(R.id.btn_play_voice);
		voicePlayButton.setOnClickListener(onClickListener);
		closeVoiceButton=(Button)findViewById(R.id.btn_close_voice);
		closeVoiceButton.setOnClickListener(onClickListener);

		Button toRecorderButton=(Button)findViewById(R.id.btn_to_recorder);
		toRecorderButton.setOnClickListener(onClickListener);
		Button toMentionFriends=(Button)findViewById(R.id.btn_mention_friends);
		toMentionFriends.setOnClickListener(onClickListener);
		voiceRecorderLayout=(RelativeLayout)findViewById(R.id.rl_recorder_area);
		tempPlayButton=(Button)findViewById(R.id.btn_play);
		tempPlayButton.setOnClickListener(onClickListener);

		
	
		voiceEnsureButton=(Button)findViewById(R.id.btn_ensure);
		voiceEnsureButton.setOnClickListener(onClickListener);
		recorderButton=(Button)findViewById(R.id.btn_recorder);
		// The recorder uses a touch listener, not a click listener, because recording spans the
		// press and release.
		recorderButton.setOnTouchListener(onTouchListener);

		
		
		
   	voiceRecordeTip=(TextView)findViewById(R.id.tv_recorder_tip);
		closePannelButton=(Button)findViewById(R.id.btn_close_recorder_pannel);
		closePannelButton.setOnClickListener(onClickListener);
		completeRecorderHandle=(LinearLayout)findViewById(R.id.ll_voice_handle);
		
		
		
		
		Button uploadFromFiles=(Button)findViewById(R.id.btn_photos_from_file);
		uploadFromFiles.setOnClickListener(onClickListener);
		
		Button fromCameraButton=(Button)findViewById(R.id.btn_from_camera);
		fromCameraButton.setOnClickListener(onClickListener);
		

		
		gridView=(MyGridView)findViewById(R.id.gv_pictures);
		gridView.setAdapter(appendImagesAdapter);
		
		picsShowAreaLayout=(RelativeLayout)findViewById(R.id.rl_pic_show_area);
		
		titleEditText=(EditText)findViewById(R.id.et_title);
		


		contentEditText=(EditText)findViewById(R.id.et_content);
		
		uploadBackground=(RelativeLayout)findViewById(R.id.rl_upload_background);
		uploadTextView=(TextView)findViewById(R.id.tv_upload_desc);
		uploadProgressBar=(ProgressBar)findViewById(R.id.pb_upload_bar);
		
	shareBlockLayout=(RelativeLayout)findViewById(R.id.ll_insert_shop);
	

	addShareBlockLayout=(LinearLayout)findViewById(R.id.ll_add_share_block);
	}

	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		

	}
	
	/**
	 * Needs the recorder in its initial state. Source, then format, then encoder must be set in
	 * this order before the output file and prepare.
	 */
	protected void record(View v) {
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		
		path=StaticValue.getAmrCachePath()+"/"+(int)System.currentTimeMillis()/1000+suffix;
		// The path is kept in the field so play, the close button and subclasses all use the
		// latest recording.
		mediaRecorder.setOutputFile(path);
		

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Hidden while recording; the touch listener shows it again on release if the
			// recording lasted at least a second.
			completeRecorderHandle.setVisibility(View.GONE);
			// Starts the self-rescheduling amplitude poll.
			updateMicStatus();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void stopRecord() {
		// The pending poll is cancelled first so updateMicStatus does not run against a recorder
		// that has been stopped and reset.
		handler.removeCallbacks(mUpdateMicStatusTimer);
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio has been captured,
			// for example on a very quick release; it is caught so the reset below still runs.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.reset();
		voiceRecordeTip.setText("按住话筒录音");
	}

	private void updateMicStatus() {
		// getMaxAmplitude reports the peak since its previous call. With base 400, peaks under 800
		// give level 0, 800–1199 give 1, 1200–1599 give 2, 1600–2799 give 3 and 2800–3999 give 4.
		// For example, 2000/400=5, 20*log10(5)=13.98→13, and 13/4=3. Peaks of 4000 or more reach 5
		// or above and take the default image.
		int volumn=mediaRecorder.getMaxAmplitude()/base;
		int ratio = 0;
		if(volumn>1){
			ratio=(int)(20*Math.log10(volumn));
		}
		switch(ratio/4){
		case 0:
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_icon_default);
			break;
		case 1:
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_less_one_half);
			break;
		case 2:
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_one_half);
			break;
		case 3:
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_more_one_half);
			break;
		case 4:
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_full);
			break;
		default:	
			recorderButton.setBackgroundResource(R.drawable.repeat_recorder_less_one_half);
			break;
		}
		// Reschedules itself every space ms until stopRecord removes the callback.
		handler.postDelayed(mUpdateMicStatusTimer,space);
	}

	protected void createFileDirectory() {
		// mkdirs also creates missing parent directories; its result is not checked.
		File file2 = new File(StaticValue.getAmrCachePath());
		if (!file2.exists()) {
			file2.mkdirs();
		}
	}

	private void play() {
		try {
			// A playing player is stopped, and the player is always reset, because setDataSource
			// needs the idle state.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			// Exceptions from an empty or missing path are caught below and printed, so play then
			// does nothing visible; errors during asynchronous preparation reach the error
			// listener instead.
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopPlay() {
		// Called from the close-voice branch only while the player is playing.
		mediaPlayer.stop();
		mediaPlayer.reset();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Only successful results are handled. Request codes are 100 album, 1 camera, 103 mention,
		// 110 item and 111 commodity.
		if (resultCode == RESULT_OK ) {
			
			if(requestCode == 100){
			if (resultCode == RESULT_OK) {
							// The picker returns a JSON list of image maps, decoded through a Gson
							// TypeToken; new entries are added to the queue and the whole grid is
							// rebuilt from it.
							String listString=intent.getExtras().getString("images");
							Type type=new TypeToken<LinkedList<Map<String,String>>>(){}.getType();
							LinkedList<Map<String, String>> tempList = (LinkedList<Map<String, String>>)JsonUtil.json2Any(listString, type);
							if(tempList!=null){
								list.addAll(tempList);
							}
							appendsPics(list);
						
					}
				
			
			}else if (requestCode == 1) {
				HashMap<String,String> imageProperty=new HashMap<String, String>();
				imageProperty.put("path",temppath);
				// The substring starts at the last slash and keeps it, so
				// "/sdcard/tmp_avatar_42.jpg" gives "/tmp_avatar_42.jpg".
				imageProperty.put("imageName",temppath.substring(temppath.lastIndexOf("/")));
				list.add(imageProperty);
				appendsPics(list);
				
			}else if(requestCode==103){
				Bundle bundle=intent.getExtras();
				// Builds "@name " with a trailing space; when no extras come back, only "@" is
				// inserted.
				String username="@";
				if(bundle!=null){
					username+=bundle.getString("username")+" ";
				}
			Editable contentEditable=	contentEditText.getEditableText();
			contentEditText.requestFocus();
			contentEditText.setFocusable(true);
			contentEditText.setFocusableInTouchMode(true);
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus is requested and the soft keyboard is shown so the user can keep typing after
			// the mention.
			inputManager.showSoftInput(contentEditText, 0);
				int contentSection=contentEditText.getSelectionStart();
				// Inserts at the cursor when it lies inside the text. For "hi" with the cursor at
				// 1 and name "bob", the result is "h@bob i". A cursor at the end or a negative one
				// falls to append.
				if(contentSection>=0&&contentSection<contentEditable.length()){
					contentEditable.insert(contentSection, username);
				}else{
					contentEditable.append(username);
				}
				
			}else if(requestCode==110){
				// The share dialog is dismissed before the picked item or commodity is added as a
				// block.
				hideShareDialog();
				addItemShareBlock(intent,2);
				
			}else if(requestCode==111){
				hideShareDialog();
				addItemShareBlock(intent, 3);
			}
		
		}
	}
	
	/**
	 * The parameter is the same list as the field at every call here. showPaths is rebuilt in
	 * place because the adapter holds that same instance, so replacing it would detach the grid.
	 */
	private void appendsPics(LinkedList<Map<String, String>> list) {
		showPaths.clear();
		for(int i=0;i<list.size();i++){
			Map<String,String> map=list.get(i);
			String path=map.get("path");
			showPaths.add(path);
		}
		if(showPaths.isEmpty()){
			picsShowAreaLayout.setVisibility(View.GONE);
		}else{
			picsShowAreaLayout.setVisibility(View.VISIBLE);
		}
		appendImagesAdapter.notifyDataSetChanged();
		
	}

	

	/**
	 * type 2 is an item and type 3 a commodity. The key prefix keeps an item and a commodity with
	 * the same id apart, and a key already present leaves the inflated view unused.
	 */
	private void addItemShareBlock(Intent intent,int type) {
		
		// Made visible before the duplicate check, so the area also shows when nothing new is
		// added.
		shareBlockLayout.setVisibility(View.VISIBLE);
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			Item item=(Item) bundle.getSerializable("item");
			
			View view=LayoutInflater.from(BaseRepeatActivity.this).inflate(R.layout.inflate_share_block,null);
			ImageView logoImageView=(ImageView)view.findViewById(R.id.iv_shop_icon);
			TextView titleTextView=(TextView)view.findViewById(R.id.tv_shop_name);
			Button closeButton=(Button)view.findViewById(R.id.btn_close_shop_block);
			closeButton.setOnClickListener(onClickListener);
			String logo=item.getI_thumb()==null?"":item.getI_thumb();
			String titleStr=item.getI_title()==null?"":item.getI_title();
			Map<String, String> shareEntity=new HashMap<String, String>();
			shareEntity.put("share_id", item.getI_id());
			shareEntity.put("share_type", String.valueOf(type));
			// The close button's tag is set to the same key stored in shareContainer, which is how
			// the close branch of onClickListener finds the entry to remove.
			if(type==2){
				String tag="item"+item.getI_id();
				closeButton.setTag(tag);
				if(!shareContainer.containsKey(tag)){
					shareContainer.put(tag, shareEntity);
					imageLoader.displayImage(logo, logoImageView, options);
					titleTextView.setText(titleStr);
					addShareBlockLayout.addView(view);
				}
			
				}else if(type==3){
					String tag="commodity"+item.getI_id();
					closeButton.setTag(tag);
					if(!shareContainer.containsKey(tag)){
						shareContainer.put(tag, shareEntity);
						imageLoader.displayImage(logo, logoImageView, options);
						titleTextView.setText(titleStr);
						addShareBlockLayout.addView(view);
					}
				
				
				
			}
			

			
			
			
			
		}
		
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		// Each request sets its tag before it is sent, and the tag decides which response branch
		// parses the result.
		NetUtil netUtil=(NetUtil)delegate;
		if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Common_Upload){
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status=jsonObject.getInt("status");
				// data and imagepath are read before status is checked, so a reply without them
				// throws JSONException. Every branch still sends message 2, so one bad reply never
				// stalls the upload chain; the URL is kept only when status is 1.
				JSONObject obj=	jsonObject.getJSONObject("data");
				String url=obj.getString("imagepath");
				if(status==1){
					paths.add(url);					
					myhandler.sendEmptyMessage(2);
				}else{
					myhandler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(2);
			}
			
			
		}else if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Get_Shop_Detail){
			try {
				JSONObject jsonObject=new JSONObject(result);
				int status=jsonObject.getInt("status");
				LayoutInflater layoutInflater=LayoutInflater.from(BaseRepeatActivity.this);
				View shareView=layoutInflater.inflate(R.layout.inflate_share_block,null);
				ImageView logoImageView=(ImageView)shareView.findViewById(R.id.iv_shop_icon);
				TextView shopNameTextView=(TextView)shareView.findViewById(R.id.tv_shop_name);
				Button closeButton=(Button)shareView.findViewById(R.id.btn_close_shop_block);
				// The dialog is closed whether or not the shop lookup succeeded.
				hideShareDialog();
				
				if(status==1){
				String businessEntityStr=	jsonObject.getJSONObject("data").toString();
				Type type=new TypeToken<BusinessEntity>(){}.getType();
				BusinessEntity businessEntity=(BusinessEntity)JsonUtil.json2Any(businessEntityStr, type);
			String logo=businessEntity.getBe_icon()==null?"":businessEntity.getBe_icon();
			String title=businessEntity.getBe_title()==null?"":businessEntity.getBe_title();
			imageLoader.displayImage(logo, logoImageView, options);
			shopNameTextView.setText(title);
			Map<String, String> shareEntity=new HashMap<String, String>();
			shareEntity.put("share_id", businessEntity.getBe_id());
			shareEntity.put("share_type", "1");
			// Shop blocks are keyed by the bare shop id, so showing the same shop twice adds only
			// one block.
			if(!shareContainer.containsKey(businessEntity.getBe_id())){
			shareContainer.put(businessEntity.getBe_id(), shareEntity);
			closeButton.setTag(businessEntity.getBe_id());
			closeButton.setOnClickListener(onClickListener);
				addShareBlockLayout.addView(shareView);
				shareBlockLayout.setVisibility(View.VISIBLE);
			}
				}else{
					// On a non-1 status the server's info text is shown in an added block.
					String info=jsonObject.getString("info");
				shopNameTextView.setText(info);
				addShareBlockLayout.addView(shareView);
				shareBlockLayout.setVisibility(View.VISIBLE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// Only upload failures continue the chain; a failed shop lookup is ignored here.
		if(((NetUtil)delegate).getTag()==NetUtil.Net_Tag.Tag_Common_Upload){
			myhandler.sendEmptyMessage(2);
		}
		
	}
	public class Myhandler extends Handler{

		protected Myhandler() {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from the too-short timer; it replaces the tip text that stopRecord
			// set.
			if(msg.what==1){
				voiceRecordeTip.setText("录音时间太短");
			}else if(msg.what==2){
				// Checked only before the first upload, while index is 0: more than nine queued
				// images shows an alert, uploads nothing and leaves the queue as it was.
				if(index==0&&list.size()>9){
					baseAlertDialog(BaseRepeatActivity.this,"提醒", "上传图片不能超过9张");
				}else{
					Map<String, String> haMap=list.poll();
					if(haMap!=null){
						String s=haMap.get("path");
						// Entries that carry an originalUrl are not uploaded, and the chain moves
						// straight to the next image.
						String originalStr=haMap.get("originalUrl")==null?"0":"1";
						if(!originalStr.equals("1")){
							// The first step only reveals the overlay. Later steps show the count
							// so far, for example index 2 with uploadSize 5 gives 2/5 and a bar at
							// 40.
							if(uploadBackground.getVisibility()==View.GONE){
								uploadBackground.setVisibility(View.VISIBLE);
							}else{
								uploadProgressBar.setProgress(0);
								uploadTextView.setText("正在上传第"+index+"/"+uploadSize+"张");
								uploadProgressBar.setProgress(index*100/uploadSize);
							}
							index++;
							NetUtil netUtil=new NetUtil(BaseRepeatActivity.this);
							netUtil.setDelegate(BaseRepeatActivity.this);
							netUtil.setTag(NetUtil.Net_Tag.Tag_Common_Upload);
							MultipartEntity multipartEntity=new MultipartEntity();
							String path=haMap.get("path");
							String s1=haMap.get("imageName");
							BitmapFactory.Options boptions=new BitmapFactory.Options();
							// inSampleSize 2 halves width and height, about a quarter of the
							// pixels, and RGB_565 uses two bytes per pixel, which keeps the
							// decoded bitmap small.
							boptions.inSampleSize=2;
							boptions.inTempStorage=new byte[100*1024];								
								boptions.inPreferredConfig=Bitmap.Config.RGB_565;
								boptions.inPurgeable=true;
								boptions.inInputShareable=true;
								
							Bitmap bitmap=BitmapFactory.decodeFile(path, boptions);
							// If the file cannot be decoded, no upload starts and message 2 is
							// sent to move on to the next image.
							if(bitmap!=null){
								ByteArrayOutputStream photoBao=new ByteArrayOutputStream();
								// The image is first encoded at quality 100. If that exceeds 1000
								// KB, quality is scaled down by the size ratio: 2,048,000 bytes
								// gives 102,400,000/2,048,000 = 50. JPEG size does not fall
								// linearly with quality, so the result is only roughly 1000 KB.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoBao);
								int options=100;
								if(photoBao.toByteArray().length/1024>1000){
									options=100*1024*1000/photoBao.toByteArray().length;
								}
								photoBao.reset();
								bitmap.compress(Bitmap.CompressFormat.JPEG, options, photoBao);
								ByteArrayBody byteArrayBody=new ByteArrayBody(photoBao.toByteArray(),System.currentTimeMillis()+"_android_upload.jpg");
								multipartEntity.addPart("imgs", byteArrayBody);
								// The reply arrives in receiveSuccess or receiveFail, and either
								// one sends the next message 2.
								netUtil.UploadImage(multipartEntity);
								try {
									photoBao.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}else{
								myhandler.sendEmptyMessage(2);
							}
						}else{
							myhandler.sendEmptyMessage(2);
						}
						
					}else{
						// An empty queue ends the chain: the overlay is hidden and handsUp runs.
						uploadBackground.setVisibility(View.GONE);
						uploadProgressBar.setProgress(0);
						handsUp();
					}
					}
				}
			}
	}

	/**
	 * Runs when the upload queue is empty; subclasses can override it, and here it only shows a
	 * progress dialog.
	 */
	protected void handsUp() {
		showPrgressDialog(this, "正在提交");
		
	}
	public class AppendImagesAdapter extends BaseAdapter{
		private ArrayList<String> pathes;
		private LayoutInflater layoutInflater;
		
		public AppendImagesAdapter(ArrayList<String> pathes) {
			super();
			this.pathes = pathes;
			layoutInflater=LayoutInflater.from(BaseRepeatActivity.this);
		}

		@Override
		public int getCount() {
			// Adds one trailing cell for the add-picture button, but returns 0 when there are no
			// pictures, so the button appears only with at least one image.
			return !pathes.isEmpty()?pathes.size()+1:0;
		}

		@Override
		public Object getItem(int position) {
			// the trailing "add picture" cell has no item
			return !pathes.isEmpty()&&position<pathes.size()?pathes.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (pathes != null) {
				if ((position<pathes.size())) {
					// A new view is inflated for every image cell and convertView is not reused.
					view=layoutInflater.inflate(R.layout.inflate_forum_new_layout_addition, null);
					ImageView imageView=(ImageView)view.findViewById(R.id.iv_new_img);
					Button closeButton=(Button)view.findViewById(R.id.btn_forum_close_voice);
				String imgUrl=	showPaths.get(position)==null?"":showPaths.get(position);
					if(imgUrl.startsWith("http")){
							imageLoader.displayImage(showPaths.get(position), imageView, options);
					}else{
						imageLoader.displayImage("file://"+showPaths.get(position),imageView, options);
					}
					
					closeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// pathes and paths are kept index-aligned, so removing one position
							// removes it from both; list may already be polled, so its entry is
							// found by path. paths is shorter until every upload has finished.
							String removedPath=pathes.remove(position);
							for(int i=0;i<list.size();i++){
								if(removedPath!=null&&removedPath.equals(list.get(i).get("path"))){
									list.remove(i);
									break;
								}
							}
							if(paths.size()>position){
								paths.remove(position);
							}
							if(pathes.isEmpty()){
								picsShowAreaLayout.setVisibility(View.GONE);
							}
							appendImagesAdapter.notifyDataSetChanged();
						}
					});
				}else if((position==pathes.size())){
					// The add cell is a plain Button created on each bind, and it opens the same
					// album picker as the photos-from-file button, with request code 100.
					Button button=new Button(BaseRepeatActivity.this);
					view=button;
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							Intent toPickImageIntent=new Intent(BaseRepeatActivity.this,PhotoAlbumActivity.class);
							String name=BaseRepeatActivity.this.getClass().getSimpleName();
							
							Class<?> curentclass = null;
							try {
								// The picker is given this activity's class looked up by its
								// simple name, so subclasses must live directly in the
								// com.selbenor.guquan package.
								curentclass = Class.forName("com.selbenor.guquan."+name);
								toPickImageIntent.putExtra("className",curentclass);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							startActivityForResult(toPickImageIntent, 100);
						}
					});
					button.setBackgroundResource(R.drawable.forum_add_thread_add_pic_default);
					
					
				}
			}
			return view;
		}
		
	}
	

	
	/**
	 * Hook called from onClick for the btn_add view; it does nothing here.
	 */
	protected void validate() {
		
		
	}
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.btn_add:
			validate();
			break;
		}
	}



	protected View.OnTouchListener onTouchListener= new View.OnTouchListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press starts recording and release stops it.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				startMillis=System.currentTimeMillis();
				record(v);
				voiceRecordeTip.setText("松开完成录音");
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				endMillis=System.currentTimeMillis();
				stopRecord();
				// Integer seconds, so 999 ms counts as 0 and is too short. The path is cleared and
				// message 1 is sent after 200 ms from the Timer's background thread, so the tip is
				// set through the handler.
				if((endMillis-startMillis)/1000<1){
					path="";
					Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							myhandler.sendEmptyMessage(1);
							
						}
					}, 200);
					
				}else{
					voiceRecordeTip.setText("录音完成");
					completeRecorderHandle.setVisibility(View.VISIBLE);
				}
			}
			// Returns false so the Button's own touch handling still runs.
			return false;
		}
	};
	/**
	 * One Runnable instance is both posted and removed, so removeCallbacks in stopRecord cancels
	 * exactly the pending poll.
	 */
	private Runnable mUpdateMicStatusTimer=new Runnable() {
		@Override
		public void run() {
			updateMicStatus();
		}
	};
	protected View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@SuppressWarnings("resource")
		@Override
		public void onClick(View v) {
			// The activity's class is looked up by simple name in the com.selbenor.guquan package
			// and passed as "className" to the photo picker and the mention list.
			String name=BaseRepeatActivity.this.getClass().getSimpleName();
			Class<?> curentclass = null;
			try {
				curentclass = Class.forName("com.selbenor.guquan."+name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			int id=v.getId();
			Intent toPickImageIntent;
			Intent itemIntent;
			Intent commodityIntent;
			switch(id){
			case R.id.btn_back:
				BaseRepeatActivity.this.finish();
				break;
			case R.id.btn_play_voice:
				play();
				break;
			case R.id.btn_close_voice:
				voicePlayAreaLayout.setVisibility(View.GONE);
				// Deletes the recorded file, clears path and stops any playback, so a closed voice
				// note cannot be replayed.
				File file=new File(path);
				if(file.isFile()){
					file.delete();
				}
				path="";
				if(mediaPlayer!=null){
					if(mediaPlayer.isPlaying()){
						stopPlay();
					}
				}
				break;
			case R.id.btn_to_recorder:
				voiceRecorderLayout.setVisibility(View.VISIBLE);
				voiceRecordeTip.setText("按住话筒录音");
				completeRecorderHandle.setVisibility(View.GONE);
				break;
			case R.id.btn_photos_from_file:
				toPickImageIntent=new Intent(BaseRepeatActivity.this,PhotoAlbumActivity.class);
				toPickImageIntent.putExtra("className",curentclass);
				startActivityForResult(toPickImageIntent, 100);
				break;
			case R.id.btn_from_camera:
				Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo is written to a timestamped file at the root of external storage, and
				// onActivityResult reads it back through temppath under request code 1.
				temppath=Environment.getExternalStorageDirectory() + "/tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				tempUri = Uri.fromFile(new File(temppath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
				try{
				intent.putExtra("return-data", false);
				startActivityForResult(intent,1);
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
				break;
			case R.id.btn_mention_friends:
				Intent toMentionFriendsIntent=new Intent(BaseRepeatActivity.this,MentionsFriendsListActivity.class);
				toMentionFriendsIntent.putExtra("className",curentclass);
				startActivityForResult(toMentionFriendsIntent,103);
				break;
			case R.id.btn_play:
				play();
				break;
			case R.id.btn_ensure:
				voiceRecorderLayout.setVisibility(View.GONE);
				voicePlayAreaLayout.setVisibility(View.VISIBLE);
				// Shown as whole seconds; for example, 3450 ms becomes 3".
				long voiceTime=endMillis-startMillis;
				voicePlayButton.setText(voiceTime/1000+"\"");
				editVoice = true;
				break;
			case R.id.btn_close_recorder_pannel:
				voiceRecorderLayout.setVisibility(View.GONE);
				break;
			case R.id.ll_my_shop:
				 NetUtil netUtil=new NetUtil(BaseRepeatActivity.this);
				 netUtil.setDelegate(BaseRepeatActivity.this);
				 netUtil.setTag(NetUtil.Net_Tag.Tag_Get_Shop_Detail);
				 Map<String,String> params=new HashMap<String, String>();
				 // The session is URL-encoded as a request parameter, and the reply is handled by
				 // the Tag_Get_Shop_Detail branch of receiveSuccess.
				 params.put("gqsession",URLEncoder.encode( UserUtil.getMySession(BaseRepeatActivity.this)));
				 netUtil.getPersonalShopDetail(params);
				break;
				
			case R.id.ll_my_item:
				 itemIntent=new Intent(BaseRepeatActivity.this,ChooseUserItemAndCommodityActivity.class);
				 itemIntent.putExtra("type", "2");
				 startActivityForResult(itemIntent, 110);
				break;
			case R.id.ll_commodity:
				 commodityIntent=new Intent(BaseRepeatActivity.this,ChooseUserItemAndCommodityActivity.class);
				 commodityIntent.putExtra("type", "3");
				 startActivityForResult(commodityIntent, 111);
				break;
			case R.id.ll_share_cancel:
				hideShareDialog();
				break;
			case R.id.btn_close_shop_block:
				// The tag is the shareContainer key set when the block was added. The button's
				// parent is the block's root, which is removed from the container layout.
				String key=	(String)v.getTag();
				Map<String,String> shareEntity=shareContainer.get(key);
					RelativeLayout shareLayout=(RelativeLayout)v.getParent();
					addShareBlockLayout.removeView(shareLayout);
					if(shareEntity!=null){
						shareContainer.remove(key);
					}
					// The whole share area is hidden once no share entries remain.
					if(shareContainer.isEmpty()){
						shareBlockLayout.setVisibility(View.GONE);
					}		
				break;
			
			}
			
		}
	};
	public void showShareDialog(View view){
		// AlertDialog installs its own content when shown, so the custom layout is set on the
		// window after show.
		shareDialog=new AlertDialog.Builder(this).create();
		shareDialog.show();
		Window window=shareDialog.getWindow();
		window.setContentView(R.layout.inflate_insert_share_dialog_pop);
		LinearLayout myShopLayout=(LinearLayout)window.findViewById(R.id.ll_my_shop);
		LinearLayout itemLayout=(LinearLayout)window.findViewById(R.id.ll_my_item);
		LinearLayout commodityLayout=(LinearLayout)window.findViewById(R.id.ll_commodity);
		LinearLayout cancelLayout=(LinearLayout)window.findViewById(R.id.ll_share_cancel);
		// All four rows route through onClickListener, whose shop, item, commodity and cancel
		// branches act on the choice.
		myShopLayout.setOnClickListener(onClickListener);
		itemLayout.setOnClickListener(onClickListener);
		commodityLayout.setOnClickListener(onClickListener);
		cancelLayout.setOnClickListener(onClickListener);
		
	}
	public void hideShareDialog(){
		// Dismisses only the most recently created dialog.
		if(shareDialog!=null){
			shareDialog.dismiss();
		}
	}

}
