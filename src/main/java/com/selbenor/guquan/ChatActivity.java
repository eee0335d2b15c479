/*
 * Runs a one-to-one chat screen. It loads stored history for the partner from a local SQLite
 * helper into a list of Msg rows, renders them through an inner adapter by the JSON "type" field
 * (1 text, 2 image, 3 voice), and sends new messages over an XMPP Chat. Images and voice clips are
 * first uploaded through NetUtil; the reply reaches receiveSuccess, and its URL is wrapped by
 * sendMessage into JSON that is shown, sent and stored. Incoming messages arrive through a
 * registered broadcast receiver and reach the list via the main-thread Handler, which also drives
 * upload progress and recording indicators. onCreate must call initData before initChat and
 * initView, since both use the partner, database and adapter it sets up.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.BitmapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.asmack.CommonConnnection;
import com.selbenor.guquan.asmack.HistoryMessage;
import com.selbenor.guquan.asmack.MessageBroadCastReceiver;
import com.selbenor.guquan.asmack.MessageDbHelper;
import com.selbenor.guquan.asmack.MessgeHadler;
import com.selbenor.guquan.asmack.Msg;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.User;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;
import com.selbenor.guquan.widget.RoundProgressBar;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetUtil delegate for upload replies and as the callback the broadcast receiver
 * invokes. msgList is the single source the adapter draws from, and changes to it after setup are
 * followed by notifyDataSetChanged.
 */
public class ChatActivity extends BaseActivity implements NetReceiveDelegate,MessgeHadler{

	private EditText messageEditText;
	private AlertDialog dlg;
	private Button btn_voice,sendButton,uploadPicButton,toTalkButton,
	turnToTexButton;
	/**
	 * Rows in display order. A row's index is also what image upload placeholders remember as
	 * their position, so rows must not be removed or reordered while an upload is pending.
	 */
	private ArrayList<Msg> msgList;
	private MessageAdapter adapter;
	private CommonConnnection commonConnnection;
	/**
	 * Stays null when the connection was not connected and authenticated during initChat;
	 * sendMessage then shows messages locally but neither sends nor stores them.
	 */
	private Chat newchat;

	private MediaPlayer mediaPlayer;
	private final String suffix=".amr";
	private MediaRecorder mediaRecorder;
	/**
	 * Output file of the most recent recording; empty until the first record call, which the
	 * upload step in the Handler checks before building a request.
	 */
	private String path="";
	/**
	 * Press and release times of the talk button in milliseconds; their difference in whole
	 * seconds is both the too-short test and the uploaded voice_length.
	 */
	private long startMillis=0;
	private long endMillis=0;
	/**
	 * Shared timer for the 200 ms delay that hides the too-short hint; cancelled in onDestroy.
	 */
	private Timer timer=new Timer();

	private ImageView voiceInputImageView;

	private User toChatUser,self;
	private MessageDbHelper messageDbHelper;
	private SQLiteDatabase db;

	private MessageBroadCastReceiver messageReceiver;


	/**
	 * Set from UploadUtil.chooseUploadType when the picture button is tapped, and read later by
	 * sendToServer(null) for request code 1.
	 */
	private Uri tempUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_list);
		// Order matters: initData sets toChatUser, the database handle and the adapter that
		// initChat and initView rely on.
		initData();
		initChat();
		initView();

	}



	/**
	 * Builds the player and recorder with their listeners, reads the chat partner and converts
	 * stored history into Msg rows whose msg field has the same JSON shape live messages use, so
	 * getView treats both alike.
	 */
	@SuppressWarnings("unchecked")
	private void initData(){
		commonConnnection=CommonConnnection.getInstance();
		msgList=new ArrayList<Msg>();

		mediaPlayer=new MediaPlayer();
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnPreparedListener(onPreparedListener);
		mediaPlayer.setOnCompletionListener(onCompletionListener);

		mediaRecorder=new MediaRecorder();
		// On a recorder error, stop then reset returns the recorder to its idle state so the next
		// record call can configure it again.
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				mr.stop();
				mr.reset();
			}
		});

		//get data from chatUser activity
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if (bundle!=null) {
			// The partner arrives as a Serializable under "user"; the code below uses it without a
			// null check, so the starting intent must carry it.
			toChatUser=(User) bundle.getSerializable("user");
		}

		self = UserUtil.getMyUserProfile(this);

		//get the history message from database,then init the listview
		messageDbHelper=MessageDbHelper.getInstance(this);

		// One writable handle is kept because it is reused later for inserts, read-marking updates
		// and deletes.
		db=messageDbHelper.getWritableDatabase();

		// Both selection arguments are the partner's id; the helper's query decides how they match
		// sender and receiver.
		List<HistoryMessage> historyMessages=messageDbHelper.query(db,new String[]{toChatUser.getU_id(),toChatUser.getU_id()});
		for (HistoryMessage historyMessage:historyMessages) {

			String from;
			// A row whose sender id equals the own id becomes an OUT row, any other an IN row.
			if (historyMessage.getUid()==Integer.valueOf(UserUtil.getMyUserProfile(this).getU_id())) {
				from="OUT";
			}else{
				from="IN";
			}

			int type=historyMessage.getType();
			String msgStr="";
			switch (type) {
			case 1:
				// quote escapes the text and adds the surrounding quotes, so content holding
				// quotes or newlines still parses in getView.
				msgStr="{\"content\":"+JSONObject.quote(historyMessage.getContent())+",\"type\":"+historyMessage.getType()+"}";
				break;

			case 2:
				msgStr="{\"image\":\""+historyMessage.getImagePath()+"\",\"type\":"+type+"}";
				break;
			case 3:
				msgStr="{\"voice\":\""+historyMessage.getVoicePath()+"\",\"voiceLength\":\""+historyMessage.getVoiceLength()+"\",\"type\":"+type+"}";
				break;
			// An unknown type leaves msgStr empty; getView then fails to parse it and shows an
			// empty text bubble.
			default:
				break;
			}

			// The stored uid and time become strings; time is in seconds, which the time header in
			// getView multiplies by 1000.
			Msg msg=new Msg(historyMessage.getUid()+"", msgStr, historyMessage.getTime()+"", from);
			msgList.add(msg);

		}

		adapter=new MessageAdapter();
	}

	/**
	 * Marks the partner's messages read, registers the receiver for new-message and read
	 * broadcasts with this activity as callback, and opens the XMPP chat only when the connection
	 * is already connected and authenticated.
	 */
	private void initChat(){
		createFileDirectory();

		//set the unread message as read
		setMessageRead();

		//receive message
		messageReceiver=new MessageBroadCastReceiver();
		messageReceiver.setMessgeHadler(this);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.selbenor.guquan.receiverMessage");
		intentFilter.addAction("com.selbenor.guquan.messageHasRead");
		registerReceiver(messageReceiver, intentFilter);

		//initchat 
		if (commonConnnection.isConnected()
				&&commonConnnection.isAuthenticated()) {
			ChatManager cm=commonConnnection.getChatManager();
			// The chat address is the partner id, "@", then the server's service name; null means
			// no per-chat listener is attached here.
			newchat=cm.createChat(toChatUser.getU_id()+"@"+commonConnnection.getServiceName(),null);
		}
	}

	/**
	 * Binds the views; one shared click listener switches on view id, and the talk button uses the
	 * touch listener for press-and-hold recording.
	 */
	private void initView(){
		initTitleHeight();

		imageLoaderOption(R.drawable.mine_user_avatar_default,4);

		Button btnBackButton=(Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);

		messageEditText=(EditText) findViewById(R.id.et_chat_text);
		messageEditText.setOnKeyListener(onKeyListener);

		uploadPicButton=(Button) findViewById(R.id.btn_upload_pic);
		uploadPicButton.setOnClickListener(onClickListener);

		ListView list=(ListView) findViewById(R.id.lv_message_list);
		list.setAdapter(adapter);

		voiceInputImageView=(ImageView) findViewById(R.id.iv_voice_has_input);

		btn_voice=(Button) findViewById(R.id.btn_voice);
		btn_voice.setOnClickListener(onClickListener);

		Button alertDialogButton=(Button) findViewById(R.id.btn_add);
		alertDialogButton.setOnClickListener(onClickListener);

		toTalkButton=(Button) findViewById(R.id.btn_to_add_voice);
		toTalkButton.setOnTouchListener(onTouchListener);

		turnToTexButton=(Button) findViewById(R.id.btn_turn_to_text);
		turnToTexButton.setOnClickListener(onClickListener);

		sendButton=(Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(onClickListener);
	}//end initView

	/**
	 * Builds every row afresh from msgList without reusing convertView, choosing the layout from
	 * direction (IN or OUT) and type.
	 */
	private class MessageAdapter extends BaseAdapter{		
		private LayoutInflater inflater;



		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			inflater=LayoutInflater.from(ChatActivity.this);


			String userAvartar;
			// A partner without avatar gets "", so the loaded avatar URL is just ".80x80.jpg".
			if (toChatUser.getU_avatar()==null) {
				userAvartar="";
			}else{
				userAvartar=toChatUser.getU_avatar();
			}

			Msg msg=msgList.get(position);
			String type = null;
			JSONObject jsonObject = null;

			if (msg!=null) {
				try {
					// A JSON parse failure or a missing "type" leaves type null, which the next
					// block turns into a text row.
					jsonObject=new JSONObject(msg.msg);
					type=jsonObject.getString("type");

				} catch (JSONException e) {			
					e.printStackTrace();
				}
				if (type==null) {
					// A message that is not the expected JSON is shown as plain text.
					type="1";
					jsonObject=new JSONObject();
					try {
						jsonObject.put("content", msg.msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//the messages come to me
				if(msg.from.equals("IN")){
					//if receive a type1 message						
					if (type.equals("1")) {
						convertView=inflater.inflate(R.layout.chat_message_in, null);
						ImageView avatarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
						TextView chatMesseTextView=(TextView) convertView.findViewById(R.id.tv_message);

						// Text bubbles are capped at two fifths of the screen width value, passed
						// through dip2px before use.
						chatMesseTextView.setMaxWidth(AppUtil.dip2px(ChatActivity.this, AppUtil.getSreenWidth(ChatActivity.this)*2/5));
						//avatar
						imageLoader.displayImage(userAvartar+".80x80.jpg", avatarImageView,options);
						//text content
						String message;
						try {
							message = jsonObject.getString("content");
							chatMesseTextView.setText(message);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					//if receive a type2 message (image)
					else if(type.equals("2")){
						convertView=inflater.inflate(R.layout.chat_image_in, null);
						ImageView avatarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
						ImageView infoImageView=(ImageView) convertView.findViewById(R.id.tv_message);

						imageLoader.displayImage(userAvartar+".80x80.jpg", avatarImageView,options);
						imageLoaderOption(R.drawable.tem_imges_default, 4);

						String message;
						try {
							message = jsonObject.getString("image");
							imageLoader.displayImage(message, infoImageView, options);

							// The image URL is kept as tag so the click listener, which handles
							// tv_message ids, can open it in LargeImageShowActivity.
							infoImageView.setTag(message);
							infoImageView.setOnClickListener(onClickListener);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					//if receive a type3 message (voice)
					else if (type.equals("3")) {
						convertView=inflater.inflate(R.layout.chat_voice_in, null);
						String path,voiceLen;
						try {
							path = jsonObject.getString("voice");
							voiceLen=jsonObject.getString("voiceLength");

							ImageView avatarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
							TextView texImageView=(TextView) convertView.findViewById(R.id.tv_message);

							imageLoader.displayImage(userAvartar+".80x80.jpg", avatarImageView,options);
							// The length is shown with a trailing double quote, for example a
							// voiceLength of "5" displays as 5".
							texImageView.setText(voiceLen+"\"");

							Button voicePlayButton=(Button) convertView.findViewById(R.id.btn_chat_content);
							voicePlayButton.setOnClickListener(onClickListener);
							// The tag carries the voice URL that the btn_chat_content click hands
							// to play.
							voicePlayButton.setTag(path);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}//end if this msg comes from others.
				else{
					if (type.equals("1")) {
						convertView=inflater.inflate(R.layout.chat_message_out, null);
						ImageView avarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
						TextView chatMessTextView=(TextView) convertView.findViewById(R.id.tv_message);						
						chatMessTextView.setMaxWidth(AppUtil.dip2px(ChatActivity.this, AppUtil.getSreenWidth(ChatActivity.this)*2/5));
						try {
							chatMessTextView.setText(jsonObject.getString("content"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						//avatar
						imageLoader.displayImage(self.getU_avatar()+".80x80.jpg", avarImageView,options);
					}else if(type.equals("2")){
						convertView=inflater.inflate(R.layout.chat_image_out, null);
						ImageView avatarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
						ImageView infoImageView=(ImageView) convertView.findViewById(R.id.tv_message);
						imageLoader.displayImage(self.getU_avatar()+".80x80.jpg", avatarImageView,options);
						imageLoaderOption(R.drawable.tem_imges_default, 4);
						try {
							String message;
							message = jsonObject.getString("image");
							imageLoader.displayImage(message, infoImageView, options);

							infoImageView.setTag(message);
							infoImageView.setOnClickListener(onClickListener);

						} catch (JSONException e) {
							e.printStackTrace();
						}


						final RoundProgressBar progressBar=(RoundProgressBar) convertView.findViewById(R.id.pb_pic_load_percent);

						System.out.println("msgPosition"+msg.getPosition()+"position"+position);

						// Only a freshly added placeholder whose stored position matches this row
						// starts the animation; clearing loading at once keeps later getView calls
						// for the same row from starting another timer.
						if (msg.getPosition()==position && msg.isLoading()) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
							msg.setLoading(false);

							// A separate local timer per placeholder, so cancelling it at 100
							// leaves the activity's shared timer running.
							final Timer timer=new Timer();
							// Simulated progress: each 1200 ms tick adds 30, capped at 100, giving
							// 30, 60, 90, 100. After that the timer is cancelled.
							timer.schedule(new TimerTask() {
								int i=0;
								@Override
								public void run() {	
									if(i<100 ){
										i=i+30;
										if (i>100) {
											i=100;
										}
										// The update goes through the Handler with what 7 because
										// the TimerTask runs on its own thread and views may only
										// be touched on the main thread.
										Message message=handler.obtainMessage();
										message.obj=progressBar;
										message.what=7;
										message.arg1=i;
										handler.sendMessage(message);
										if (i>=100) {
											timer.cancel();
										}
									}
								}
							}, new Date(System.currentTimeMillis()), 1200);
						}						

					}else if (type.equals("3")) {
						convertView=inflater.inflate(R.layout.chat_voice_out, null);
						String path,voiceLen;
						try {
							path = jsonObject.getString("voice");
							voiceLen = jsonObject.getString("voiceLength");

							ImageView avatarImageView=(ImageView) convertView.findViewById(R.id.iv_avatar);
							TextView texImageView=(TextView) convertView.findViewById(R.id.tv_message);

							imageLoader.displayImage(self.getU_avatar()+".80x80.jpg", avatarImageView,options);

							Button voicePlayButton=(Button) convertView.findViewById(R.id.btn_chat_content);
							voicePlayButton.setTag(path);
							voicePlayButton.setOnClickListener(onClickListener);

							texImageView.setText(voiceLen+"\"");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					//time
					long currentTime=Long.valueOf(msg.date);
					long preTime = 0;
					String currentDateString=DateFormat.format("yyy-MM-dd HH:mm:ss", currentTime*1000).toString();
					if (position!=0) {
						Msg preMsg=msgList.get(position-1);
						preTime=Long.valueOf(preMsg.date);
					}

					TextView timeTextView=(TextView) convertView.findViewById(R.id.tv_chat_time);
					if (position==0) {
						timeTextView.setText(currentDateString);
						timeTextView.setVisibility(View.VISIBLE);
					}else{
						// A header appears when at least 60 s passed since the previous row, e.g.
						// previous 1000 and current 1059 hides it, while 1060 shows it.
						if ((currentTime-preTime)>=1*60) {
							timeTextView.setText(currentDateString);
							timeTextView.setVisibility(View.VISIBLE);
						}else{
							timeTextView.setVisibility(View.GONE);
						}
					}

				}
			}

			return convertView;
		}

	}

	/**
	 * Adds an empty image placeholder row per picture, compresses the picture to JPEG and starts a
	 * multipart upload that remembers the row's index, so receiveSuccess can later fill that row.
	 * A null list means one picture read from tempUri; otherwise each map's "path" entry is
	 * uploaded.
	 */
	private void sendToServer(List<Map<String,String>> list){


		if (list==null) {
			try {
				// The empty image value keeps the row typed as an image while its upload runs.
				String msg="{\"image\":\"\",\"type\":"+2+"}";
				Msg sendMsg=new Msg(UserUtil.getMyUserProfile(this).getU_id(), msg, System.currentTimeMillis()/1000+"", "OUT");

				msgList.add(sendMsg);
				// The index is set after the add, so size minus one is the new row; it must equal
				// the position given to NetUtil below.
				sendMsg.setPosition(msgList.size()-1);
				sendMsg.setLoading(true);
				adapter.notifyDataSetChanged();

				BitmapFactory.Options opts=new Options();
				opts.inTempStorage=new byte[1024*100];
				opts.inPreferredConfig=Bitmap.Config.RGB_565;
				opts.inPurgeable=true;
				opts.inInputShareable=true;
				// inSampleSize 2 decodes at half width and half height, a quarter of the pixels,
				// and RGB_565 uses two bytes per pixel, keeping the bitmap small in memory.
				opts.inSampleSize=2;

				// The image is loaded from tempUri, the URI set when the picture source was
				// chosen, and decoded with the options above.
				InputStream input=getContentResolver().openInputStream(tempUri);
				Bitmap bitmap=BitmapFactory.decodeStream(input, null, opts);
				input.close();

				MultipartEntity multipartEntity= new MultipartEntity();
				ByteArrayOutputStream photoBao=new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.JPEG, 100, photoBao); 
				int options=100; 
				// Quality is scaled so the second encode lands near 1000 KB: a first pass of
				// 2,048,000 bytes is 2000 KB, giving 102,400,000 / 2,048,000 = 50.
				if (photoBao.toByteArray().length/1024>1000) {
					options=100*1024*1000/photoBao.toByteArray().length;
				}
				// reset empties the stream so only the second encode is uploaded.
				photoBao.reset();
				bitmap.compress(CompressFormat.JPEG, options, photoBao);
				bitmap.recycle();

				ByteArrayBody byteArrayBody=new ByteArrayBody(photoBao.toByteArray(),System.currentTimeMillis()+"_android_upload.jpg");
				multipartEntity.addPart("imgs", byteArrayBody);
				multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));

				NetUtil netUtil=new NetUtil(this);
				netUtil.setDelegate(this);
				netUtil.setPosition(msgList.size()-1);
				// The stream is handed to NetUtil so receiveSuccess can close it once the reply
				// arrives.
				netUtil.setParamsObject(photoBao);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Message_Image);
				netUtil.sendChatMessage(multipartEntity);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			for (int i = 0; i < list.size(); i++) {
				String msg="{\"image\":\"\",\"type\":"+2+"}";
				Msg sendMsg=new Msg(UserUtil.getMyUserProfile(this).getU_id(), msg, System.currentTimeMillis()/1000+"", "OUT");
				// Here the position is taken before the add, which equals the index the row
				// receives from the add.
				sendMsg.setPosition(msgList.size());
				sendMsg.setLoading(true);

				msgList.add(sendMsg);
				adapter.notifyDataSetChanged();

				// Width and height arguments are both 140 dp converted to pixels.
				Bitmap bitmap=BitmapUtil.getZoomBitmap(list.get(i).get("path"),AppUtil.dip2px(ChatActivity.this, 140),AppUtil.dip2px(ChatActivity.this, 140));

				MultipartEntity multipartEntity=new MultipartEntity();
				ByteArrayOutputStream photoBao=new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.JPEG, 100, photoBao); 
				int options=100; 
				if (photoBao.toByteArray().length/1024>1000) {
					options=100*1024*1000/photoBao.toByteArray().length;
				}
				photoBao.reset();
				bitmap.compress(CompressFormat.JPEG, options, photoBao);
				bitmap.recycle();

				ByteArrayBody byteArrayBody=new ByteArrayBody(photoBao.toByteArray(),System.currentTimeMillis()+"_android_upload.jpg");
				multipartEntity.addPart("imgs", byteArrayBody);
				multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));

				NetUtil netUtil=new NetUtil(this);
				netUtil.setPosition(msgList.size()-1);
				netUtil.setParamsObject(photoBao);
				netUtil.setDelegate(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Message_Image);
				netUtil.sendChatMessage(multipartEntity);	
			}
		}
	}

	//handle the server's answer to an image or voice upload
	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result){
		NetUtil netUtil=(NetUtil) delegate;
		if (netUtil.getTag()==NetUtil.Net_Tag.Tag_Upload_Message_Image) {

			ByteArrayOutputStream photoBao=(ByteArrayOutputStream) netUtil.getParamsObject();
			if (photoBao!=null) {				
				try {
					photoBao.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The index of the upload's placeholder row.
			int position=netUtil.getPosition();
			parseUploadPic(result,position);

		}else if(netUtil.getTag()==NetUtil.Net_Tag.Tag_Upload_Message_Voice){
			parseUploadMic(result);
		}	
	}
	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {}

	/**
	 * Only status 1 continues; data.imagePath becomes the image message for the row at position.
	 * Other statuses or malformed JSON leave the placeholder unchanged.
	 */
	private void parseUploadPic(String result,int position){

		try {
			JSONObject jsonObject=new JSONObject(result);
			int status=jsonObject.getInt("status");

			if (status==1) {
				JSONObject infoObject=jsonObject.getJSONObject("data");
				String[] rtStr = { infoObject.getString("imagePath") };				

				sendMessage(rtStr,2,position); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 1 the server's voicePath and voiceLength become a type 3 message appended as a new
	 * OUT row.
	 */
	private void parseUploadMic(String result){
		try {
			JSONObject jsonObject=new JSONObject(result);
			int status=jsonObject.getInt("status");

			if (status == 1) {
				JSONObject infoObject = jsonObject.getJSONObject("data");
				String voicepath = infoObject.getString("voicePath");
				String voicelen = infoObject.getString("voiceLength");

				String[] rtStr = { voicepath, voicelen };
				sendMessage(rtStr, 3);
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Content is replaced after show so the custom layout takes the place of the default
	 * AlertDialog content; all four buttons share the activity click listener.
	 */
	private void showDialog(){
		dlg=new AlertDialog.Builder(this).create();
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.inflate_chat_alert_dialog);

		Button rejectNewButton=(Button) window.findViewById(R.id.btn_reject_news);
		Button viewHomePageButton=(Button) window.findViewById(R.id.btn_view_homepage);
		Button removeDialogButton=(Button) window.findViewById(R.id.btn_remove_this_dialog);
		Button cancelDialog=(Button) window.findViewById(R.id.btn_cancel);

		rejectNewButton.setOnClickListener(onClickListener);
		viewHomePageButton.setOnClickListener(onClickListener);
		removeDialogButton.setOnClickListener(onClickListener);
		cancelDialog.setOnClickListener(onClickListener);
	}

	/**
	 * Relies on showDialog having run first, since dlg is only created there.
	 */
	private void hideDialog(){
		dlg.dismiss();
	}

	//send message
	private void sendMessage(String[] message,int type){
		String msg="";

		ContentValues cv=new ContentValues();
		cv.put("uid", UserUtil.getMyUserProfile(this).getU_id());
		cv.put("to_u_id", toChatUser.getU_id());
		cv.put("u_nickname", UserUtil.getMyUserProfile(this).getU_nickname());
		cv.put("to_u_nickname", toChatUser.getU_nickname());
		cv.put("u_avatar", UserUtil.getMyUserProfile(this).getU_avatar());
		cv.put("to_u_avatar", toChatUser.getU_avatar());
		cv.put("type", type+"");

		if (type==1) {
			msg="{\"content\":"+JSONObject.quote(message[0])+",\"type\":"+type+"}";

			cv.put("content", message[0]);
		}else if(type==2){
			msg="{\"image\":\""+message[0]+"\",\"type\":"+type+"}";
			cv.put("imagePath", message[0]);
		}else if (type==3) {			
			// Voice JSON is produced from a map by JsonUtil, carrying voice, voiceLength, an empty
			// row field and type as a string.
			Map<String ,String > tojsonMap=new HashMap<String, String>();
			tojsonMap.put("voice", message[0]);
			tojsonMap.put("row", "");
			tojsonMap.put("voiceLength", message[1]);
			tojsonMap.put("type", type+"");
			msg=JsonUtil.toJson(tojsonMap);

			cv.put("voicePath", message[0]);
			cv.put("voiceLength", message[1]);
		}

		// Own messages are stored as already read, with the time in seconds.
		cv.put("isread", 1);
		cv.put("time", System.currentTimeMillis()/1000+"");

		// An unknown type leaves msg empty, so nothing is shown, sent or stored.
		if (msg.length()>0) {
			if (type==1||type==3) {
				msgList.add(new Msg(UserUtil.getMyUserProfile(this).getU_id(), msg, System.currentTimeMillis()/1000+"", "OUT"));
			}else {
				int posiiton=msgList.size()-1;
				msgList.get(posiiton).setMsg(msg);
			}
			adapter.notifyDataSetChanged();

			try {
				if (newchat!=null) {
					if (commonConnnection.isConnected()&&commonConnnection.isAuthenticated()) {
						newchat.sendMessage(msg);	
						// The insert follows the send, so an XMPPException from sendMessage skips
						// storing the row.
						messageDbHelper.insert(cv, db);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	//send message, updating the placeholder item at the given position
	private void sendMessage(String[] message,int type,int position){
		String msg="";

		ContentValues cv=new ContentValues();
		cv.put("uid", UserUtil.getMyUserProfile(this).getU_id());
		cv.put("to_u_id", toChatUser.getU_id());
		cv.put("u_nickname", UserUtil.getMyUserProfile(this).getU_nickname());
		cv.put("to_u_nickname", toChatUser.getU_nickname());
		cv.put("u_avatar", UserUtil.getMyUserProfile(this).getU_avatar());
		cv.put("to_u_avatar", toChatUser.getU_avatar());
		cv.put("type", type+"");

		if (type==1) {
			msg="{\"content\":"+JSONObject.quote(message[0])+",\"type\":"+type+"}";

			cv.put("content", message[0]);
		}else if(type==2){
			msg="{\"image\":\""+message[0]+"\",\"type\":"+type+"}";
			cv.put("imagePath", message[0]);
		}else if (type==3) {			
			Map<String ,String > tojsonMap=new HashMap<String, String>();
			tojsonMap.put("voice", message[0]);
			tojsonMap.put("row", "");
			tojsonMap.put("voiceLength", message[1]);
			tojsonMap.put("type", type+"");
			msg=JsonUtil.toJson(tojsonMap);

			cv.put("voicePath", message[0]);
			cv.put("voiceLength", message[1]);
		}

		cv.put("isread", 1);
		cv.put("time", System.currentTimeMillis()/1000+"");

		if (msg.length()>0) {
			if (type==1||type==3) {
				msgList.add(new Msg(UserUtil.getMyUserProfile(this).getU_id(), msg, System.currentTimeMillis()/1000+"", "OUT"));
			}else {
				msgList.get(position).setMsg(msg);
			}
			adapter.notifyDataSetChanged();

			try {
				if (newchat!=null) {
					if (commonConnnection.isConnected()&&commonConnnection.isAuthenticated()) {
						newchat.sendMessage(msg);	
						messageDbHelper.insert(cv, db);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Configures the recorder in the order MediaRecorder needs (source, format, encoder, file,
	 * prepare, start) and starts the 300 ms level polling; it expects an idle recorder, which the
	 * reset in stopRecord provides.
	 */
	private void record(View v){
		voiceInputImageView.setVisibility(View.VISIBLE);
		voiceInputImageView.setImageResource(R.drawable.forum_add_thread_voice_input);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The file name is the current time in seconds plus .amr, inside the cache folder made by
		// createFileDirectory.
		path=StaticValue.getAmrCachePath()+"/"+System.currentTimeMillis()/1000+suffix;			

		mediaRecorder.setOutputFile(path);

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();			
			updateMicStatus();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops level polling first. stop throws a RuntimeException when no audio was captured, such
	 * as after a very short press; catching it lets reset still run.
	 */
	private void stopRecord(){
		handler.removeCallbacks(mUpdateMicStatusTimer);
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mediaRecorder.reset();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void play(String path){
		try {
			// setDataSource needs an idle player, so a player still playing is stopped, and the
			// player is always reset first, also while an earlier clip is still preparing.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();

			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once; onPreparedListener starts playback when the source is
			// ready.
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

	private void stopPlay(){
		mediaPlayer.reset();
	}

	/**
	 * Creates the AMR cache folder with any missing parents before a recording writes into it.
	 */
	private void createFileDirectory(){
		File voiceStorePath=new File(StaticValue.getAmrCachePath());
		if (!voiceStorePath.exists()) {
			voiceStorePath.mkdirs();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			switch (requestCode) {

			case 1:
				sendToServer(null);
				break;

			case 3:
				Bundle bundle=data.getExtras();
				if (bundle!=null) {
					String imgStr=bundle.getString("images");
					// The TypeToken subclass keeps the generic list-of-maps type so JsonUtil can
					// deserialise into it.
					Type type=new TypeToken<List<Map<String, String>>>() {}.getType();	
					List<Map<String, String>> imgList=(List<Map<String, String>>)JsonUtil.json2Any(imgStr, type);
					sendToServer(imgList);
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		unregisterReceiver(messageReceiver);
		handler.removeCallbacks(mUpdateMicStatusTimer);
		timer.cancel();
		mediaPlayer.release();
		mediaRecorder.release();
	}	

	@Override
	public void onMessageReceive(Context context, Intent intent) {

		Bundle bundle=intent.getExtras();
		if (bundle!=null) {

			String message=bundle.getString("message");
			String[] args={toChatUser.getU_id(),message,System.currentTimeMillis()/1000+"","IN"};
			Message msg=this.handler.obtainMessage();
			msg.what=1;
			msg.obj=args;
			msg.sendToTarget();

			setMessageRead();
		}

	}

	@Override
	public void onMessageRead(Context context, Intent intent) {
		
	}

	/**
	 * Sets isread to 1, passing the partner id and the own id as selection arguments.
	 */
	private void setMessageRead(){
		ContentValues contentValues=new ContentValues();
		contentValues.put("isread", 1);

		messageDbHelper.update(db, new String[]{toChatUser.getU_id(),UserUtil.getMyUserProfile(this).getU_id()}, contentValues);
	}

	/**
	 * Maps the recorder's peak amplitude since the last call to one of five images, then schedules
	 * itself again in 300 ms through mUpdateMicStatusTimer until stopRecord removes that callback.
	 */
	private void updateMicStatus() {
		// Examples: amplitude 1000 gives ratio 2, 20·log10 2 ≈ 6, bucket 1; 3000 gives ratio 7, ≈
		// 16.9 truncated to 16, bucket 4 (full); 4000 gives ratio 10, 20, bucket 5, which lands in
		// default.
		int ratio = mediaRecorder.getMaxAmplitude() / 400;
		int db = 0;// 分贝
		if (ratio > 1)
			db = (int) (20 * Math.log10(ratio));

		switch (db / 4) {
		case 0:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_icon_default);
			break;
		case 1:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_less_one_half);
			break;
		case 2:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_one_half);
			break;
		case 3:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_more_one_half);
			break;
		case 4:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_full);
			break;
		default:
			voiceInputImageView.setImageResource(R.drawable.repeat_recorder_less_one_half);
			break;
		}
		handler.postDelayed(mUpdateMicStatusTimer, 300);
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper. what 1 adds a received row,
	 * 2 and 4 hide the recording indicator, 3 uploads the last recording, 7 updates an image
	 * progress bar.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String[] args=(String[])msg.obj;
				msgList.add(new Msg(args[0], args[1], args[2], args[3]));
				adapter.notifyDataSetChanged();
				break;
			case 2:
				voiceInputImageView.setVisibility(View.GONE);
				break;
			case 3:
				// Case 3 has no break, so after starting the upload it falls through to case 4 and
				// hides the indicator.
				if (!"".equals(path)) {
					MultipartEntity multipartEntity=new MultipartEntity();

					File fileVoice=new File(path);
					FileBody fo=new FileBody(fileVoice);

					multipartEntity.addPart("voice", fo);
					multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(ChatActivity.this)));
					// voice_length is whole seconds, e.g. a 2,700 ms press is sent as 2.
					multipartEntity.addPart("voice_length", UploadUtil.getStringBody((endMillis-startMillis)/1000+""));

					NetUtil netUtil=new NetUtil(ChatActivity.this);
					netUtil.setDelegate(ChatActivity.this);
					netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Message_Voice);
					netUtil.sendChatMessage(multipartEntity);					
				}
			case 4:
				voiceInputImageView.setVisibility(View.GONE);
				break;
			case 7:
				RoundProgressBar progressBar=(RoundProgressBar) msg.obj;
				int percent=msg.arg1;
				// At 100 the bar is hidden, ending the simulated upload display.
				if (percent>=100) {
					progressBar.setVisibility(View.GONE);
				}
				progressBar.setProgress(percent);				
				break;
			default:
				break;				
			}
		}

	};

	private OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {			
			// One listener serves activity buttons, dialog buttons and row views, told apart by
			// view id.
			int id=v.getId();
			switch (id) {
			case R.id.btn_back:
				ChatActivity.this.finish();
				break;
			case R.id.btn_add:
				showDialog();
				break;
			case R.id.btn_cancel:
				hideDialog();
				break;
			case R.id.btn_send:
				// Text is trimmed, and only non-blank text is sent; the field is cleared
				// afterwards.
				if (!"".equals(messageEditText.getText().toString().trim())&&messageEditText.getText()!=null) {
					String[] msgStr={messageEditText.getText().toString().trim()};
					sendMessage(msgStr, 1);
					messageEditText.setText("");
				}
				break;

			// tv_message clicks come from image rows, whose tag holds the image URL.
			case R.id.tv_message:
				String url=(String) v.getTag();
				Intent intent=new Intent(ChatActivity.this, LargeImageShowActivity.class);
				intent.putExtra("image",url);
				startActivity(intent);
				break;

			case R.id.btn_voice:
				// Switches the input bar to voice mode: talk and back-to-text buttons appear, text
				// input and picture buttons hide.
				toTalkButton.setVisibility(View.VISIBLE);
				messageEditText.setVisibility(View.GONE);
				btn_voice.setVisibility(View.GONE);
				uploadPicButton.setVisibility(View.GONE);
				turnToTexButton.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_upload_pic:
				tempUri = UploadUtil.chooseUploadType(ChatActivity.this);			
				break;
			case R.id.btn_turn_to_text:
				toTalkButton.setVisibility(View.GONE);
				uploadPicButton.setVisibility(View.VISIBLE);
				messageEditText.setVisibility(View.VISIBLE);
				btn_voice.setVisibility(View.VISIBLE);
				turnToTexButton.setVisibility(View.GONE);
				break;
			case R.id.btn_chat_content:
				String path=(String) v.getTag();
				play(path);
				break;
			case R.id.btn_view_homepage:
				hideDialog();
				Intent toOtherHomePageIntent=new Intent(ChatActivity.this, OtherUserHomePageActivity.class);		
				toOtherHomePageIntent.putExtra("u_id",toChatUser.getU_id());
				startActivity(toOtherHomePageIntent);
				break;
			case R.id.btn_remove_this_dialog:
				// Deletes the stored conversation with the partner id as both arguments, then
				// empties the visible list.
				messageDbHelper.delete(db, new String[]{toChatUser.getU_id(),toChatUser.getU_id()});
				msgList.clear();
				adapter.notifyDataSetChanged();
				hideDialog();
				break;


			default:
				break;
			}
		}
	};

	/**
	 * Press starts recording, cancel discards it, and release stops it and either shows the
	 * too-short hint or queues the upload. Returning false leaves the event to the button as well.
	 */
	private OnTouchListener onTouchListener=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startMillis=System.currentTimeMillis();
				record(v);

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				stopRecord();
				handler.sendEmptyMessage(4);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				endMillis=System.currentTimeMillis();
				stopRecord();
				// Whole seconds under 1 count as too short, e.g. 800 ms gives 0 and is dropped,
				// 1,500 ms gives 1 and is uploaded.
				if((endMillis-startMillis)/1000<1){
					voiceInputImageView.setImageResource(R.drawable.forum_add_thread_time_too_short);
					voiceInputImageView.setVisibility(View.VISIBLE);

					// The hint is hidden 200 ms later through what 4, since the TimerTask runs off
					// the main thread.
					timer.schedule(new TimerTask() {							
						@Override
						public void run() {
							handler.sendEmptyMessage(4);							
						}
					}, 200);
				}else{
					voiceInputImageView.setVisibility(View.GONE);
					handler.sendEmptyMessage(3);
				}
			} 
			return false;
		}
	};

	private OnPreparedListener onPreparedListener=new OnPreparedListener() {		
		@Override
		public void onPrepared(MediaPlayer mp) {		
			mp.start();
		}
	};

	private OnErrorListener onErrorListener=new OnErrorListener() {		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Stops only if still playing, then resets through stopPlay. Returning true marks the
			// error handled, so the completion listener does not run.
			if (mp.isPlaying()) {
				mediaPlayer.stop();
			}
			stopPlay();
			return true;
		}
	};

	private OnCompletionListener onCompletionListener=new OnCompletionListener() {		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// stop then reset returns the player to idle so the next play can set a new source.
			mp.stop();
			mp.reset();
		}
	};

	/**
	 * Re-runs updateMicStatus; it is posted and removed through the Handler to poll the level
	 * while recording.
	 */
	private Runnable mUpdateMicStatusTimer=new Runnable() {		
		@Override
		public void run() {
			updateMicStatus();			
		}
	};

	/**
	 * Sends on Enter release; it returns true only when a message was sent, so other keys and
	 * Enter on blank text go on to the EditText.
	 */
	private OnKeyListener onKeyListener=new OnKeyListener() {		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean rt=false;			
			if (keyCode==KeyEvent.KEYCODE_ENTER&&
					event.getAction()==KeyEvent.ACTION_UP	) {
				if (!"".equals(messageEditText.getText().toString().trim())
						&&messageEditText.getText()!=null) {
					rt=true;
					String[] msgStr={messageEditText.getText().toString().trim()};
					sendMessage(msgStr, 1);
					messageEditText.setText("");
				}
			}
			return rt;
		}
	};
}
