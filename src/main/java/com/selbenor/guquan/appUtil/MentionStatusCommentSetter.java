/*
 * Fills one recycled list row for a comment that mentions the user: the poster's avatar, nickname,
 * floor label, time, text, optional voice button and image grid, then the same fields for a quoted
 * comment when one is attached. setStatusText reads everything from a QpContent and its nested
 * StatusComment, and stores user ids and voice paths as view tags. The shared onClickListener
 * later reads those tags back. It opens a user's home page for avatar taps, or hands the tapped
 * button to the inherited player before playing the tagged path. The constructor must run first so
 * the context is stored and imageLoaderInit has run with the default avatar drawable.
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
import com.selbenor.guquan.bean.QpContent;
import com.selbenor.guquan.bean.StatusComment;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.widget.MyGridView;

import java.util.ArrayList;

// 设置提到我的楼层
public class MentionStatusCommentSetter extends Setter {

	/**
	 * Stores the context that each image adapter later receives, and calls imageLoaderInit with
	 * the default avatar drawable before any row is bound.
	 */
	public MentionStatusCommentSetter(Context context) {
		this.context = context;
		imageLoaderInit(R.drawable.mine_user_avatar_default);
	}

	/**
	 * Binds every section of the row and sets each optional section to VISIBLE or GONE in both
	 * branches. convertView may be a reused row still showing the previous item's voice button,
	 * images or quote.
	 */
	public void setStatusText(View convertView, QpContent mqpContent,
			int position) {
		ImageView userAvatarImageView = (ImageView) convertView
				.findViewById(R.id.iv_user_avatar);
		TextView userNameTextView = (TextView) convertView
				.findViewById(R.id.tv_user_name);
		TextView floorTextView = (TextView) convertView
				.findViewById(R.id.tv_floor);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.tv_time);
		Button voiceButton = (Button) convertView.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(onClickListener);
		TextView contenTextView = (TextView) convertView
				.findViewById(R.id.tv_content);
		MyGridView myGridView = (MyGridView) convertView
				.findViewById(R.id.gv_images);
		
		imageLoader.displayImage(
				mqpContent.getU_avatar() == null ? "" : mqpContent.getU_avatar(),
				userAvatarImageView, options);
		// The poster's id rides on the avatar as its tag; onClickListener casts it back to String
		// for toOtherHomePage.
		userAvatarImageView.setTag(mqpContent.getQsc_u_id());
		userAvatarImageView.setOnClickListener(onClickListener);
		userNameTextView
				.setText(mqpContent.getU_nickname() == null ? "" : mqpContent
						.getU_nickname());

		// ...楼
		floorTextView.setText(FloorUtil.getFloor(position));
		// 时间
		CharSequence time = DateFormat
				.format("yyyy-MM-dd HH:mm:ss",
						Long.parseLong(mqpContent.getQsc_add_time()) * 1000);
		// The add time is a string of whole seconds. It is parsed as a long and multiplied by 1000
		// into the milliseconds DateFormat expects, e.g. "90" gives 90000, then shown in
		// yyyy-MM-dd HH:mm:ss form.
		timeTextView.setText(time.toString());

		contenTextView.setText(mqpContent.getQsc_content() == null ? ""
				: mqpContent.getQsc_content());

		String hasVoiceString = mqpContent.getQsc_have_voice();
		// "1".equals tolerates a null flag, so any flag other than "1", including null, hides the
		// button. The tag holds the voice path played on tap; a null length shows 0" and a length
		// of 12 shows 12".
		if ("1".equals(hasVoiceString)) {
			voiceButton.setVisibility(View.VISIBLE);
			voiceButton.setTag(mqpContent.getQsc_voice());
			voiceButton
					.setText(mqpContent.getQsc_voice_length() == null ? "0\""
							: mqpContent.getQsc_voice_length()
									+ "\"");
		} else {
			voiceButton.setVisibility(View.GONE);
		}

		String imgsString = mqpContent.getQsc_img();

		if (imgsString == null || imgsString.equals("")) {
			myGridView.setVisibility(View.GONE);
		} else {
			myGridView.setVisibility(View.VISIBLE);
			// Image URLs arrive as one semicolon-joined string; split drops trailing empty pieces,
			// so "a.jpg;b.jpg;" yields two entries.
			String[] imagesStrings = imgsString.split(";");
			ArrayList<String> aList = new ArrayList<String>();
			for (int i = 0; i < imagesStrings.length; i++)
				aList.add(imagesStrings[i]);

			// Called again with the image default drawable, after the avatar request has been made
			// and just before the adapter is given imageLoader and options.
			imageLoaderInit(R.drawable.tem_imges_default);
			UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(
					aList, context, imageLoader, options);
			myGridView.setAdapter(userStateImagesAdapter);
		}
		// 引用的楼层
		StatusComment statusComment = mqpContent.getQsc_quote_content();
		System.out.println(statusComment);

		RelativeLayout quoteLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl_quote);
		// A null quote hides the whole quote block; otherwise each quoted view is looked up and
		// filled the same way as the main comment.
		if (statusComment == null) {
			quoteLayout.setVisibility(View.GONE);
		}

		else {
			quoteLayout.setVisibility(View.VISIBLE);

			ImageView quoteUserAvatarImageView = (ImageView) convertView
					.findViewById(R.id.iv_quote_user_avatar);
			TextView quoteUserNameTextView = (TextView) convertView
					.findViewById(R.id.tv_quote_user_name);
			TextView quoteTimeTextView = (TextView) convertView
					.findViewById(R.id.tv_quote_time);
			Button quoteVoiceButton = (Button) convertView
					.findViewById(R.id.btn_quote_voice);
			quoteVoiceButton.setOnClickListener(onClickListener);
			TextView quoteContenTextView = (TextView) convertView
					.findViewById(R.id.tv_quote_content);
			MyGridView quoteMyGridView = (MyGridView) convertView
					.findViewById(R.id.gv_quote_images);

			
			imageLoader.displayImage(
					statusComment.getU_avatar() == null ? "" : statusComment.getU_avatar(),
					quoteUserAvatarImageView, options);
			// Unlike the main avatar, a null quoted user id is replaced by an empty string before
			// being stored as the tag.
			quoteUserAvatarImageView.setTag(statusComment.getQsc_u_id() == null ? ""
					: statusComment.getQsc_u_id());
			quoteUserAvatarImageView.setOnClickListener(onClickListener);
			quoteUserNameTextView
					.setText(statusComment.getU_nickname() == null ? ""
							: statusComment.getU_nickname());

			// 时间
			CharSequence quoteTime = DateFormat
					.format("yyyy-MM-dd HH:mm:ss",
							Long.parseLong(statusComment
									.getQsc_add_time()) * 1000);
			quoteTimeTextView.setText(quoteTime.toString());

			quoteContenTextView.setText(statusComment.getQsc_content() == null ? ""
					: statusComment.getQsc_content());

			String quoteHasVoiceString = statusComment.getQsc_have_voice();
			if ("1".equals(quoteHasVoiceString)) {
				quoteVoiceButton.setVisibility(View.VISIBLE);
				quoteVoiceButton.setTag(statusComment.getQsc_voice());
				quoteVoiceButton
						.setText(statusComment.getQsc_voice_length() == null ? "0\""
								: statusComment.getQsc_voice_length()
										+ "\"");
			} else {
				quoteVoiceButton.setVisibility(View.GONE);
			}

			String quoteImgsString = statusComment.getQsc_img();

			if (quoteImgsString == null || quoteImgsString.equals("")) {
				quoteMyGridView.setVisibility(View.GONE);
			} else {
				quoteMyGridView.setVisibility(View.VISIBLE);
				String[] quoteimagesStrings = quoteImgsString.split(";");
				ArrayList<String> aList = new ArrayList<String>();
				for (int i = 0; i < quoteimagesStrings.length; i++)
					aList.add(quoteimagesStrings[i]);

				imageLoaderInit(R.drawable.tem_imges_default);
				UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(
						aList, context, imageLoader, options);
				quoteMyGridView.setAdapter(userStateImagesAdapter);
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists before
	 * setStatusText attaches it. It dispatches on view id: the two avatar cases open the tagged
	 * user's page, and the two voice cases register the button with mediaPlayer and then play the
	 * tagged path.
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

}
