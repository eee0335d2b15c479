/*
 * Fills one reply row of the status feed from a StatusComment: avatar, nickname, floor label,
 * time, text, an optional voice button and an optional image grid. When the comment carries a
 * quoted comment, the same steps are repeated for the quote block. It relies on state inherited
 * from Setter (context, imageLoader, options, mediaPlayer, play, imageLoaderInit), and the
 * constructor prepares the avatar placeholder before any row is bound. One shared click listener
 * plays the path stored in a voice button's tag.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.adapter.UserStateImagesAdapter;
import com.selbenor.guquan.bean.StatusComment;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.widget.MyGridView;

import java.util.ArrayList;

/**
 * 泉友圈回复设置类
 * 
 */
public class StatusCommentSetter extends Setter {

	public StatusCommentSetter(Context context) {
		this.context = context;
		// Sets up image loading with the default avatar as placeholder before the first row is
		// bound.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
	}

	/**
	 * 设置文字内容
	 * 
	 * @param view
	 * @param statusComment
	 * @param position
	 */
	public void setStatusText(View view, StatusComment statusComment, int position) {
		// 用户头像
		ImageView userAvatarImageView = (ImageView) view.findViewById(R.id.iv_user_avatar);

		// 用户名
		TextView userNameTextView = (TextView) view.findViewById(R.id.tv_user_name);

		// 楼层
		TextView floorTextView = (TextView) view.findViewById(R.id.tv_floor);

		// 时间
		TextView timeTextView = (TextView) view.findViewById(R.id.tv_time);

		// 回复语音
		Button voiceButton = (Button) view.findViewById(R.id.btn_voice);
		// Every clickable view in the row shares the one listener declared at the bottom of this
		// class.
		voiceButton.setOnClickListener(onClickListener);

		// 回复文本内容
		TextView contenTextView = (TextView) view.findViewById(R.id.tv_content);

		// 动态照片
		MyGridView myGridView = (MyGridView) view.findViewById(R.id.gv_images);

		/**
		 * 设置各显示数据
		 */
		imageLoader.displayImage(statusComment.getU_avatar() == null ? "" : statusComment.getU_avatar() + ".60x60.jpg",
				userAvatarImageView, options);
		userAvatarImageView.setOnClickListener(onClickListener);
		// The tag holds the commenter's user id; the listener below has no case for the avatar
		// ids.
		userAvatarImageView.setTag(statusComment.getQsc_u_id());
		userNameTextView.setText(statusComment.getU_nickname() == null ? "" : statusComment.getU_nickname());

		// FloorUtil turns the zero-based list position into the floor text.
		floorTextView.setText(FloorUtil.getFloor(position));
		// The add time is read as seconds and multiplied by 1000 to get milliseconds, so "60"
		// becomes 60000; a null or non-numeric value throws NumberFormatException out of this
		// method.
		String time = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				Long.parseLong(statusComment.getQsc_add_time()) * 1000).toString();
		timeTextView.setText(time);

		contenTextView.setText(statusComment.getQsc_content() == null ? "" : statusComment.getQsc_content());

		// 回复语音
		String hasVoiceString = statusComment.getQsc_have_voice();
		// Only the exact string "1" shows the button, and null or any other value hides it.
		if ("1".equals(hasVoiceString)) {
			voiceButton.setVisibility(View.VISIBLE);
			// The voice path goes into the tag, where onClick reads it back as the path to play.
			voiceButton.setTag(statusComment.getQsc_voice());
			// A length of "12" shows as 12" and a null length shows as 0".
			voiceButton
					.setText(statusComment.getQsc_voice_length() == null ? "0\"" : statusComment.getQsc_voice_length()
							+ "\"");
		} else {
			voiceButton.setVisibility(View.GONE);
		}

		// 分割动态照片
		String imgsString = statusComment.getQsc_img();
		// Null or empty hides the grid, so rows reused from earlier bindings do not keep old
		// images.
		if (imgsString != null && !imgsString.equals("")) {
			myGridView.setVisibility(View.VISIBLE);
			// Paths are separated by semicolons, so "a;b" gives two entries; String.split drops
			// trailing empty pieces but keeps inner ones, so "a;;b" gives three.
			String[] imagesStrings = imgsString.split(";");
			ArrayList<String> aList = new ArrayList<String>();
			for (int i = 0; i < imagesStrings.length; i++) {
				aList.add(imagesStrings[i]);
			}
			// Runs again with the image placeholder before the adapter is built with imageLoader
			// and options.
			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader,
					options);
			myGridView.setAdapter(userStateImagesAdapter);
		} else {
			myGridView.setVisibility(View.GONE);
		}

		// 引用内容
		StatusComment quoteStatusComment = statusComment.getQsc_quote_content();
		RelativeLayout quoteLayout = (RelativeLayout) view.findViewById(R.id.rl_quote);
		// Views in this block are looked up only when a quote exists; without one the block is
		// just hidden.
		if (quoteStatusComment == null) {
			// 不显示引用内容
			quoteLayout.setVisibility(View.GONE);
		} else {
			// 显示引用内容
			quoteLayout.setVisibility(View.VISIBLE);

			// 引用用户头像
			ImageView quoteUserAvatarImageView = (ImageView) view.findViewById(R.id.iv_quote_user_avatar);

			// 引用用户名
			TextView quoteUserNameTextView = (TextView) view.findViewById(R.id.tv_quote_user_name);

			// 引用时间
			TextView quoteTimeTextView = (TextView) view.findViewById(R.id.tv_quote_time);

			// 引用语音
			Button quoteVoiceButton = (Button) view.findViewById(R.id.btn_quote_voice);
			quoteVoiceButton.setOnClickListener(onClickListener);

			// 引用文本内容
			TextView quoteContenTextView = (TextView) view.findViewById(R.id.tv_quote_content);

			// 引用照片
			MyGridView quoteMyGridView = (MyGridView) view.findViewById(R.id.gv_quote_images);

			/**
			 * 设置各显示数据
			 */
			imageLoader.displayImage(
					quoteStatusComment.getU_avatar() == null ? "" : quoteStatusComment.getU_avatar() + ".60x60.jpg",
					quoteUserAvatarImageView, options);
			quoteUserAvatarImageView.setOnClickListener(onClickListener);
			quoteUserAvatarImageView.setTag(quoteStatusComment.getQsc_u_id());

			quoteUserNameTextView.setText(quoteStatusComment.getU_nickname() == null ? "" : quoteStatusComment
					.getU_nickname());

			// The same seconds-to-milliseconds rule and parse failure apply to the quoted time.
			String quoteTime = DateFormat.format("yyyy-MM-dd HH:mm:ss",
					Long.parseLong(quoteStatusComment.getQsc_add_time()) * 1000).toString();
			quoteTimeTextView.setText(quoteTime);

			quoteContenTextView.setText(quoteStatusComment.getQsc_content() == null ? "" : quoteStatusComment
					.getQsc_content());

			// 引用语音
			String quoteHasVoiceString = quoteStatusComment.getQsc_have_voice();
			if ("1".equals(quoteHasVoiceString)) {
				quoteVoiceButton.setVisibility(View.VISIBLE);
				// The quoted voice path is stored the same way as the outer one and played through
				// the btn_quote_voice case.
				quoteVoiceButton.setTag(quoteStatusComment.getQsc_voice());
				quoteVoiceButton.setText(quoteStatusComment.getQsc_voice_length() == null ? "0\""
						: quoteStatusComment.getQsc_voice_length() + "\"");
			} else {
				quoteVoiceButton.setVisibility(View.GONE);
			}

			// 分割引用照片
			String quoteImgsString = quoteStatusComment.getQsc_img();
			if (quoteImgsString != null && !quoteImgsString.equals("")) {
				quoteMyGridView.setVisibility(View.VISIBLE);
				String[] quoteimagesStrings = quoteImgsString.split(";");
				ArrayList<String> aList = new ArrayList<String>();
				for (int i = 0; i < quoteimagesStrings.length; i++) {
					aList.add(quoteimagesStrings[i]);
				}
				imageLoaderInit(R.drawable.tem_imges_default);
				UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader,
						options);
				quoteMyGridView.setAdapter(userStateImagesAdapter);
			} else {
				quoteMyGridView.setVisibility(View.GONE);
			}
		}

		// 重复按钮
		Button repeatButton = (Button) view.findViewById(R.id.btn_repeat);
		// The repeat button is wired to the shared listener, which has no case for its id.
		repeatButton.setOnClickListener(onClickListener);
	}

	/**
	 * A field initializer runs before the constructor body, so the listener already exists when
	 * rows are bound.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the two voice button ids do anything here; clicks from other views reach the
			// default branch.
			switch (id) {
			case R.id.btn_voice: {
				// The button is handed to mediaPlayer before play is called with the path from the
				// button's tag.
				mediaPlayer.setButton((Button) v);
				String voicePath = (String) v.getTag();
				play(voicePath);
			}
				break;
			case R.id.btn_quote_voice: {
				mediaPlayer.setButton((Button) v);
				String path = (String) v.getTag();
				play(path);
			}
				break;
			default:
				break;
			}
		}
	};
}
