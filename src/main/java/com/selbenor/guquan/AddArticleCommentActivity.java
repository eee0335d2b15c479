/*
 * Collects a comment for an article (typed text, cropped photos and one optional voice clip) and
 * posts it as a multipart request. Touching the voice button records AMR audio, and releasing it
 * stops the recording. Picking a photo runs a camera or album step, then a crop, and the cropped
 * bitmap comes back in onActivityResult, where a thumbnail is added through AppendViewHelper. The
 * send button packs images, voice, session and ids into one MultipartEntity for NetUtil. The
 * NetReceiveDelegate callbacks close the progress dialog and either return RESULT_OK with a reload
 * flag or show the server message.
 */
package com.selbenor.guquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppendViewHelper;
import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AddArticleCommentActivity extends BaseActivity implements NetReceiveDelegate {

	/**
	 * Read from the intent extras; becomes "" when the extra is absent, but stays null when there
	 * are no extras at all.
	 */
	private  String quote_id;
	/**
	 * Cropped photos in the order they were added; each one becomes an "imgs[]" part on send.
	 */
	private ArrayList<Bitmap> imagesList;
	private String ft_id;
	
	private RelativeLayout voicePlayArea;
	private Button addVoice;
	private Button addPicButton;
	private Uri tempUri;
	// 引进声音
	private MediaRecorder mediaRecorder;

	private MediaPlayer mediaPlayer;
	private final String suffix = ".amr";
	/**
	 * An empty string means no voice clip is kept, so getMultipartEntity adds no "voice" part and
	 * the close button has nothing to delete.
	 */
	private String path = "";// 文件路径
	private ImageView voiceInputImageView;
	private TextView voiceTime;
	/**
	 * Set on touch down and up of the voice button; their difference, in whole seconds, is both
	 * the shown duration and the uploaded ftp_voice_length.
	 */
	private long startMillis = 0L;
	private long endMillis = 0L;
	/**
	 * Created with the activity on the main thread, so the timer thread can post back to it to
	 * change views.
	 */
	private Myhandler myhandler = new Myhandler();
	private LinearLayout outerLayout;
	private LinearLayout originalLayout;
	private AppendViewHelper appendViewHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_article_comment);
		// The cache directory must exist before record() points MediaRecorder at a file inside it.
		createFileDirectory();
		initData();
		initView();
	}
	private void initView(){
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, 0);
		
		voiceInputImageView = (ImageView) findViewById(R.id.iv_voice_has_input);
		voicePlayArea = (RelativeLayout) findViewById(R.id.rl_play_area);
		Button btnVoicePlay = (Button) findViewById(R.id.btn_play_voice);
		btnVoicePlay.setOnClickListener(onClickListener);
		Button btnCloseVoice = (Button) findViewById(R.id.btn_close_voice);
		btnCloseVoice.setOnClickListener(onClickListener);
		voiceTime = (TextView) findViewById(R.id.tv_voice_time);
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		addVoice = (Button)findViewById(R.id.btn_add_voice);
		btnBack.setOnClickListener(onClickListener);
		addVoice.setOnTouchListener(onTouchListener);
		
		addPicButton = (Button)findViewById(R.id.btn_add_pic);
		addPicButton.setOnClickListener(onClickListener);
		
		Button sendButton = (Button)findViewById(R.id.btn_add);
		sendButton.setOnClickListener(onClickListener);
		
		outerLayout = (LinearLayout)findViewById(R.id.ll_add_pic);
		originalLayout = (LinearLayout)findViewById(R.id.ll_current_layout);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, not once. The helper is first obtained here rather than in
		// initView, so onActivityResult and onDestroy depend on a focus event having happened
		// first.
		appendViewHelper = AppendViewHelper.getInstance(this, originalLayout, 4, outerLayout);
	}
	
	private void initData(){
		imagesList = new ArrayList<Bitmap>();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			quote_id = bundle.getString("quote_id") == null ? "" : bundle.getString("quote_id");
			ft_id = bundle.getString("ft_id") == null ? "" : bundle.getString("ft_id");
		}
	}
	
	@Override
	public void receiveSuccess(NetReceiveDelegate receiveDelegate, String result) {
		// 返回成功
		NetUtil netUtil = (NetUtil) receiveDelegate;
		// Only the add-comment request closes the dialog and is parsed here; replies with other
		// tags are ignored.
		if(netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Article_Comment){
			dismissDialog();
			parseAddCommentData(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate receiveDelegate, String info) {
		// 返回失败
		dismissDialog();
	}
	
	private void parseAddCommentData(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Status 1 sends RESULT_OK with "reload" true so the caller can refresh; any other
			// status keeps the screen open and shows the server's info text. A JSON parse error is
			// only logged, and the dialog has already been closed.
			if(status == 1){
				Intent finishIntent = new Intent(this,ArticleDetailActivity.class);
				finishIntent.putExtra("reload", true);
				setResult(Activity.RESULT_OK, finishIntent);
				finish();
			}
			else{
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch (id) {
			case R.id.btn_back:
				AddArticleCommentActivity.this.finish();
				break;
			case R.id.btn_add:
				NetUtil netUtil = new NetUtil(AddArticleCommentActivity.this);
				netUtil.setDelegate(AddArticleCommentActivity.this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Article_Comment);

				EditText statusEditText = (EditText) findViewById(R.id.et_content);
				String statusContent = statusEditText.getText().toString();

				MultipartEntity multipartEntity = getMultipartEntity();
				try {
					// Parts are added after getMultipartEntity has put in images and voice. If the
					// encoding exception is thrown, no dialog is shown and nothing is sent.
					multipartEntity.addPart("gqsession", new StringBody(UserUtil.getMySession(AddArticleCommentActivity.this), Charset.forName("UTF-8")));
					DES des = new DES();
					// ft_id goes out DES-encrypted, while quote_id goes out as plain text.
					String ft_id_str = des.encrypt(ft_id);
					multipartEntity.addPart("quote_id", UploadUtil.getStringBody(quote_id));
					multipartEntity.addPart("ft_id", UploadUtil.getStringBody(ft_id_str));
					// Integer division gives whole seconds, for example 2500 ms gives 2.
					multipartEntity.addPart("ftp_voice_length", UploadUtil.getStringBody(""+(endMillis - startMillis) / 1000));
					multipartEntity.addPart("content", UploadUtil.getStringBody(statusContent));
					// Shown before the request starts; receiveSuccess (for this tag) or
					// receiveFail closes it.
					showPrgressDialog(AddArticleCommentActivity.this, "正在上传，请稍候");
					netUtil.addArticleComment(multipartEntity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_play_voice:
				play();
				break;
				
			case R.id.btn_close_voice:
				voicePlayArea.setVisibility(View.GONE);
				addVoice.setVisibility(View.VISIBLE);
				// Deletes the recorded file and clears path, so a later send carries no voice.
				File file = new File(path);
				if(file.isFile()){
					file.delete();
				}
				path = "";
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					stopPlay();
				}	
				break;
			case R.id.btn_add_pic:
				tempUri = UploadUtil.chooseUploadType(AddArticleCommentActivity.this);
				break;

			default:
				break;
			}
			
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Holding the button records, and lifting the finger stops; there is no separate stop
			// button.
			case MotionEvent.ACTION_DOWN:
				startMillis = System.currentTimeMillis();
				
				record(v);
				break;
			case MotionEvent.ACTION_UP:
				endMillis = System.currentTimeMillis();
				
				voiceTime.setText(""+(endMillis - startMillis) / 1000);
				StopRecord();
				// Anything under 1000 ms counts as too short: path is cleared so the file is not
				// uploaded, and the hint image is shown. 200 ms later the timer sends message 1 to
				// hide it.
				if ((endMillis - startMillis) / 1000 < 1) {
					path = "";
					voiceInputImageView
							.setImageResource(R.drawable.forum_add_thread_time_too_short);
					voiceInputImageView.setVisibility(View.VISIBLE);
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {

							myhandler.sendEmptyMessage(1);
						}
					};
					timer.schedule(timerTask, 200);

				} else {
					voicePlayArea.setVisibility(View.VISIBLE);
					voiceInputImageView.setVisibility(View.GONE);
					addVoice.setVisibility(View.GONE);
				}

				break;
			}
			// Returning false leaves the event to the Button's own touch handling, which is what
			// keeps ACTION_UP arriving after ACTION_DOWN.
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled picks and crops are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			// Crop result: the cropped bitmap arrives in the "data" extra.
			case 2:
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					imagesList.add(photo);
					View newView = LayoutInflater.from(this).inflate(R.layout.inflate_forum_new_layout_addition, null);
					// Each thumbnail takes the size of the add-picture button, with a 4 px left
					// margin.
					int height = addPicButton.getHeight();
					int width = addPicButton.getWidth();
					
					RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width,height);
					lParams.leftMargin = 4;
					newView.setLayoutParams(lParams);
					ImageView imgImageView = (ImageView) newView.findViewById(R.id.iv_new_img);
					imgImageView.setImageBitmap(photo);
					LinearLayout helpCurrentLayout = appendViewHelper.getCurrentLayout();
					// Falls back to originalLayout when the helper has no current row yet. The row
					// returned by addNewView becomes current, so the next thumbnail goes where
					// this one went.
					if(helpCurrentLayout == null){
						appendViewHelper.setCurrentLayout(originalLayout);
					}
					LinearLayout layout = appendViewHelper.addNewView(newView, width);
					appendViewHelper.setCurrentLayout(layout);
				}
				// The temporary image used for cropping is removed after the crop result, whether
				// or not a bitmap came back.
				File f = new File(tempUri.getPath());
				if (f.exists()) {
					f.delete();
				}
				break;
			case 3:
				// 相册返回的是所选图片的列表(images)，裁剪第一张
				List<Map<String, String>> images = JsonUtil.json2Any(data.getStringExtra("images"), new TypeToken<List<Map<String, String>>>() {}.getType());
				// Only the first selected image is used; its imageID is turned into a media
				// content URI for cropping.
				tempUri = Uri.parse("content://media/external/images/media/" + images.get(0).get("imageID"));
				UploadUtil.doCrop(tempUri, AddArticleCommentActivity.this);
				break;
			case 1:
				// The image is already at tempUri, set when the picture source was chosen, so it
				// goes straight to cropping.
				UploadUtil.doCrop(tempUri, AddArticleCommentActivity.this);
				break;
			}
		}
	}
	
	private void record(View v) {
		voicePlayArea.setVisibility(View.GONE);
		voiceInputImageView.setVisibility(View.VISIBLE);
		voiceInputImageView
				.setImageResource(R.drawable.forum_add_thread_voice_input);
		addVoice.setVisibility(View.VISIBLE);

		// A new recorder is made for every press. AMR_NB output matches the ".amr" suffix.
		mediaRecorder = new MediaRecorder();// 创建
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出文件的格式
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置类型

		path = StaticValue.getAmrCachePath() + "/" + (int) System.currentTimeMillis() / 1000 + suffix;
		// The file name comes from the current time, and path points at it even when prepare or
		// start then fails, since those errors are only logged.
		mediaRecorder.setOutputFile(path);

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void StopRecord() {

		try {
			// stop() throws a RuntimeException when no valid audio was captured, as after a very
			// short press; it is caught so reset still runs.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.reset();

	}

	protected void OnStop() {

		mediaRecorder.release();
		mediaPlayer.release();
		super.onStop();
	}

	private void play() {
		// A fresh player is made on every press and plays whatever file path names now.
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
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
		mediaPlayer.stop();
		mediaPlayer.reset();
	}
	// Hides the "too short" hint after a short recording
	private class Myhandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				voiceInputImageView.setVisibility(View.GONE);
			}
		}

	};
	private void createFileDirectory() {
		File voiceStorePath = new File(StaticValue.getAmrCachePath());
		// mkdirs also creates any missing parent folders.
		if (!voiceStorePath.exists()) {
			voiceStorePath.mkdirs();
		}
	}
	
	private MultipartEntity getMultipartEntity(){
		MultipartEntity multipartEntity = new MultipartEntity();
		for (Bitmap bitmap : imagesList) {
			ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
			// Each bitmap is encoded as JPEG at quality 100; the part name comes from the current
			// time, so images encoded in the same millisecond get the same name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoBao);
			ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(), System.currentTimeMillis() + "_android_upload.jpg");
			multipartEntity.addPart("imgs[]", byteArrayBody);
		}
		if(!"".equals(path)){
			File fileVoice = new File(path);
			FileBody fo = new FileBody(fileVoice);
			multipartEntity.addPart("voice", fo);
		}
		
		return multipartEntity;
	}
	
	@Override
	protected void onDestroy() {
		appendViewHelper.setInstanceNull();
		super.onDestroy();
	}
	
	
	
}
