/*
 * Binds status data into list rows in three layouts: a first floor that may quote an original
 * status, a plain status list item, and a follow notice pairing two users. Each method looks up
 * views in the passed convertView and fills text and avatars through the inherited imageLoader and
 * options. It also shows or hides the voice button and image grid for each item. Avatar user ids
 * and voice paths are stored as view tags, which the shared onClickListener reads to open a home
 * page or play audio. The constructor fetches the ImageLoader singleton and stores the context
 * before any method runs.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.adapter.UserStateImagesAdapter;
import com.selbenor.guquan.bean.QpContent;
import com.selbenor.guquan.bean.SimpleUser;
import com.selbenor.guquan.bean.Status;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * 统一设置状态的相关信息，状态首发楼、状态列表、原文
 */
public class MentionStatusSetter extends Setter {

	/**
	 * Takes the ImageLoader singleton itself before imageLoaderInit runs, and keeps the context
	 * that every UserStateImagesAdapter built here receives.
	 */
	public MentionStatusSetter(Context context) {
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		imageLoaderInit(R.drawable.mine_user_avatar_default);
	}

	
	/**
	 * 用于我提到的状态
	 * 设置首发楼
	 */
	public void setStatusText(View convertView,QpContent qs,int position) {
		// Every view, including the quote block's, is looked up up front; the quote voice button
		// gets its listener even if the quote is later hidden.
		ImageView userAvatarImageView = (ImageView) convertView
				.findViewById(R.id.iv_user_avatar);
		TextView userNameTextView = (TextView) convertView
				.findViewById(R.id.tv_user_name);          
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.tv_time);
		TextView floorTextView = (TextView) convertView
		        .findViewById(R.id.tv_floor);
		Button voiceButton = (Button) convertView.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(onClickListener);
		TextView contentTextView = (TextView) convertView
				.findViewById(R.id.tv_content);
		MyGridView imageGridView = (MyGridView) convertView
				.findViewById(R.id.gv_images);
		
		RelativeLayout quoteRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_quote);
		ImageView quoteuserAvatarImageView = (ImageView)convertView.findViewById(R.id.iv_quote_user_avatar);

		TextView quoteuserNameTextView = (TextView)convertView.findViewById(R.id.tv_quote_user_name);
		// FloorUtil.getFloor turns the list position into the floor text.
		floorTextView.setText(FloorUtil.getFloor(position));

		TextView quotetimeTextView = (TextView) convertView
				.findViewById(R.id.tv_quote_time);
		Button quoteVoiceButton = (Button) convertView
				.findViewById(R.id.btn_quote_voice);
		quoteVoiceButton.setOnClickListener(onClickListener);
	    TextView quotecontentTextView = (TextView) convertView
				.findViewById(R.id.tv_quote_content);
		MyGridView quoteImageGridView = (MyGridView) convertView
				.findViewById(R.id.gv_quote_images);

		imageLoaderInit(R.drawable.mine_user_avatar_default);
		//设置发表状态用户信息
        imageLoader.displayImage(
        		qs.getU_avatar() == null ? "" : qs.getU_avatar(),
				userAvatarImageView, options);
        userAvatarImageView.setTag(qs.getU_id());
        userAvatarImageView.setOnClickListener(onClickListener);
        userNameTextView.setText(qs.getU_nickname() == null ? "" : qs.getU_nickname());
        // The add time string is parsed to a long and passed as is to
        // TimeConverter.getBeapartDate, with no scaling to milliseconds. A null time is swapped
        // for an empty string before parsing.
        String publishTime = TimeConverter.getBeapartDate(Long
				.parseLong(qs.getQs_add_time() == null ? "" : qs
						.getQs_add_time()));  
        timeTextView.setText(publishTime);
        
        //设置发表内容
        contentTextView.setText(qs.getQs_content() == null ? "" : qs.getQs_content());
        // A length of 8 renders as 8" and a null length as 0". A null voice path is tagged as an
        // empty string, which play then receives on tap.
        if (qs.getQs_have_voice().equals("1")) {
        	voiceButton.setVisibility(View.VISIBLE);
        	voiceButton.setText(qs.getQs_voice_length() == null ? "0\""
					: qs.getQs_voice_length() + "\"");
        	voiceButton.setTag(qs.getQs_voice() == null ? "" : qs.getQs_voice());
		}else{
			voiceButton.setVisibility(View.GONE);
		}
        //设置图片
        String imgsString = qs.getQs_img();
		if (imgsString == null || imgsString.equals("")) {
			imageGridView.setVisibility(View.GONE);
		} else {
			imageGridView.setVisibility(View.VISIBLE);
			// Semicolon-separated URLs become the adapter's list; "a;;b" keeps the empty middle
			// entry and gives three items, while trailing empty pieces are dropped.
			String[] imagesStrings = imgsString.split(";");
			ArrayList<String> aList = new ArrayList<String>();
			for (int i = 0; i < imagesStrings.length; i++)
				aList.add(imagesStrings[i]);

			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(
					aList, context, imageLoader, options);
			imageGridView.setAdapter(userStateImagesAdapter);
		}
		
		//引用原文
		Status status = qs.getQs_quote_content();
		// No quoted status hides the quote block, and this branch is still needed on a reused row
		// to clear a previous quote.
		if (status == null) {
			quoteRelativeLayout.setVisibility(View.GONE);
		}else{
			quoteRelativeLayout.setVisibility(View.VISIBLE);

		// Called again with the avatar drawable, since the image branch above may have last called
		// it with the image drawable.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
		//设置发表状态用户信息--引用
        imageLoader.displayImage(
        		status.getU_avatar() == null ? "" : status.getU_avatar(),
		quoteuserAvatarImageView, options);
        // The quoted author's id becomes the avatar tag, read back as String by the shared
        // listener's quote-avatar case.
        quoteuserAvatarImageView.setOnClickListener(onClickListener);
                quoteuserAvatarImageView.setTag(status.getU_id());
                quoteuserNameTextView.setText(status.getU_nickname() == null ? "" : status.getU_nickname());
    	String quotePublishTime = TimeConverter.getBeapartDate(Long
			.parseLong(status.getQs_add_time() == null ? "" : status
						.getQs_add_time()));  
                quotetimeTextView.setText(quotePublishTime);
                
                //设置发表内容--引用
                if (status.getQs_have_voice().equals("1")) {
                	quoteVoiceButton.setVisibility(View.VISIBLE);
		        	quoteVoiceButton.setText(status.getQs_voice_length() == null ? "0\""
							: status.getQs_voice_length() + "\"");
		        	quoteVoiceButton.setTag(status.getQs_voice() == null ? "" : status.getQs_voice());
        }else{
        	quoteVoiceButton.setVisibility(View.GONE);
        }
                quotecontentTextView.setText(status.getQs_content() == null ? "" : status.getQs_content());

                //设置图片--引用
        String quoteImgsString = status.getQs_img();
		if (quoteImgsString == null || quoteImgsString.equals("")) {
			quoteImageGridView.setVisibility(View.GONE);
		} else {
			quoteImageGridView.setVisibility(View.VISIBLE);
			String[] quoteImgsArr = quoteImgsString.split(";");
			ArrayList<String> quoteList = new ArrayList<String>();
			for (int i = 0; i < quoteImgsArr.length; i++)
				quoteList.add(quoteImgsArr[i]);

			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(
					quoteList, context, imageLoader, options);
			quoteImageGridView.setAdapter(userStateImagesAdapter);
		}
		
		} 
			
	}/*用于状态列表和某用户的状态*/
	/**
	 * Fills a status list row from one Status: avatar, nickname, comment and quote counts, time,
	 * voice and images. The avatar gets neither a tag nor a listener here, so only the voice
	 * button reacts to taps in this row; null counts show as empty text.
	 */
	public void setStatusItem(View converView,Status status) {
		ImageView userAvatarImageView = (ImageView) converView
				.findViewById(R.id.iv_user_avatar);
		TextView userNameTextView = (TextView) converView
				.findViewById(R.id.tv_user_name);
		TextView commentTextView = (TextView) converView
				.findViewById(R.id.tv_comment_count);
		TextView quoteCountTextView = (TextView) converView
				.findViewById(R.id.tv_quote_count);
		TextView publishTimeTextView = (TextView) converView
				.findViewById(R.id.tv_publish_time);
		Button voiceButton = (Button) converView.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(onClickListener);
		TextView contentTextView = (TextView) converView
				.findViewById(R.id.tv_content);
		MyGridView gridView = (MyGridView) converView
				.findViewById(R.id.gv_images);

		//设置头像
		imageLoaderInit(R.drawable.mine_user_avatar_default);
		imageLoader.displayImage(
				status.getU_avatar() == null ? "" : status.getU_avatar(),
				userAvatarImageView, options);
		
	    //设置用户名
		userNameTextView.setText(status.getU_nickname() == null ? "" : status.getU_nickname());
		
		//评论数
		commentTextView.setText(status.getQs_comment_count() == null ? "" : status.getQs_comment_count());
		
		//引用数
		quoteCountTextView.setText(status.getQs_quote_count() == null ? "" : status.getQs_quote_count());
		
		//时间
		String quotePublishTime = TimeConverter.getBeapartDate(Long
				.parseLong(status.getQs_add_time() == null ? "" : status
						.getQs_add_time()));
		// Same time conversion as the first floor: the raw add time is parsed and formatted by
		// TimeConverter.getBeapartDate.
		publishTimeTextView.setText(quotePublishTime);
		
		
		//设置语音
				if (status.getQs_have_voice().equals("1")) {
					voiceButton.setVisibility(View.VISIBLE);
					voiceButton.setText(status.getQs_voice_length() == null ? "0\""
							: status.getQs_voice_length() + "\"");
					voiceButton.setTag(status.getQs_voice() == null ? "" : status.getQs_voice());
				}else{
					voiceButton.setVisibility(View.GONE);
				}
				
		     //状态内容
				contentTextView.setText(status.getQs_content() == null ? "" : status.getQs_content());
				
				//图片
				String quoteImgsString = status.getQs_img();
				// Visibility is set either way, so a recycled row that had images loses them when
				// this status has none.
				if (quoteImgsString == null || quoteImgsString.equals("")) {
					gridView.setVisibility(View.GONE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					String[] quoteImgsArr = quoteImgsString.split(";");
					ArrayList<String> quoteList = new ArrayList<String>();
					for (int i = 0; i < quoteImgsArr.length; i++)
						quoteList.add(quoteImgsArr[i]);

					imageLoaderInit(R.drawable.tem_imges_default);
					UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(
							quoteList, context, imageLoader, options);
					gridView.setAdapter(userStateImagesAdapter);
			}
	}
	
	/**
	 * Instance field, so it is created before the constructor body and exists for every bind call.
	 * Dispatch is by view id: the two avatar ids open the tagged user's home page, and the two
	 * voice ids register the tapped Button with mediaPlayer before playing the tagged path. Any
	 * other id is ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_user_avatar: {
				String u_id = (String) v.getTag();
				toOtherHomePage(u_id);
				break;
			}
			case R.id.btn_voice: {
				mediaPlayer.setButton((Button) v);
				String voicePath = (String) v.getTag();
				play(voicePath);
				break;
			}
			case R.id.iv_quote_user_avatar: {
				String quote_u_id = (String) v.getTag();
				toOtherHomePage(quote_u_id);
				break;
			}
			case R.id.btn_quote_voice: {
				mediaPlayer.setButton((Button) v);
				String path = (String) v.getTag();
				play(path);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 设置通知关注View
	 * 
	 * @param convertView
	 */
	public void setStatusAttention(View convertView, Status status) {

		// Both user objects are dereferenced without a null check, so the status must carry both
		// the acting user and the target user. Each gets an avatar from its own URL and a
		// nickname, with a null nickname shown as empty text. No tags or listeners are set, so
		// nothing in this layout is clickable.
		SimpleUser userInfo = status.getQs_user_info();
		SimpleUser toUserInfo = status.getQs_to_user_info();

		// 初始化ImageView和TextView
		ImageView userAvatarImageView = (ImageView) convertView
				.findViewById(R.id.iv_user_avatar);
		TextView userNickname = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		ImageView toUserAvatarImgeImageView = (ImageView) convertView
				.findViewById(R.id.iv_to_user_avatar);
		TextView toUserNicknameTextView = (TextView) convertView
				.findViewById(R.id.tv_to_user_name);

		// Uses the avatar drawable because both images here are avatars, unlike the image grids
		// elsewhere that switch to the image drawable.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
		// 加载U头像
		imageLoader.displayImage(userInfo.getU_avatar(), userAvatarImageView,
				options);

		if (userInfo.getU_nickname() == null) {
			userNickname.setText("");
		} else {
			userNickname.setText(userInfo.getU_nickname());
		}

		// 加载ToU头像
		imageLoader.displayImage(toUserInfo.getU_avatar(),
				toUserAvatarImgeImageView, options);
		if (toUserInfo.getU_nickname() == null) {
			toUserNicknameTextView.setText("");
		} else {
			toUserNicknameTextView.setText(toUserInfo.getU_nickname());

		}
	}
}
