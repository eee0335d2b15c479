/*
 * Fills a status row: the poster's avatar, name, relative time, text, voice button and image grid.
 * It then does the same for a quoted status in the quote views, or hides that block when there is
 * none. The avatar and voice views keep their target in the tag and share one click listener. That
 * listener opens the poster's home page or plays the clip through the inherited static player.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.adapter.UserStateImagesAdapter;
import com.selbenor.guquan.bean.Status;
import com.selbenor.guquan.util.TimeConverter;
import com.selbenor.guquan.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设置一条状态：文字状态（及转发的原文）；状态列表项和关注通知同提到我的状态
 */
public class StatusSetter extends MentionStatusSetter {

	public StatusSetter(Context context) {
		super(context);
	}

	/** 文字状态：发表人、时间、内容、语音、图片，转发时下面是原文 */
	public void setStatusText(View convertView, Status status) {
		setStatus(convertView, status, R.id.iv_user_avatar, R.id.tv_user_name, R.id.tv_time, R.id.tv_content, R.id.btn_voice,
				R.id.gv_images);
		Status quote = status.getQs_quote_content();
		// The block is hidden rather than cleared, so a view recycled from a row that had a quote
		// shows nothing stale.
		convertView.findViewById(R.id.rl_quote).setVisibility(quote == null ? View.GONE : View.VISIBLE);
		if (quote != null) {
			setStatus(convertView, quote, R.id.iv_quote_user_avatar, R.id.tv_quote_user_name, R.id.tv_quote_time,
					R.id.tv_quote_content, R.id.btn_quote_voice, R.id.gv_quote_images);
		}
	}

	private void setStatus(View view, Status status, int avatarId, int nameId, int timeId, int contentId, int voiceId, int imagesId) {
		// Options are rebuilt with the avatar placeholder on every call, because the image grid
		// step below replaces them with the image placeholder.
		imageLoaderInit(R.drawable.mine_user_avatar_default);
		ImageView avatar = (ImageView) view.findViewById(avatarId);
		imageLoader.displayImage(status.getU_avatar() == null ? "" : status.getU_avatar(), avatar, options);
		// The tag carries u_id for the shared listener, which opens that user's home page.
		avatar.setTag(status.getU_id());
		avatar.setOnClickListener(onClickListener);
		((TextView) view.findViewById(nameId)).setText(status.getU_nickname() == null ? "" : status.getU_nickname());
		((TextView) view.findViewById(timeId)).setText(TimeConverter.getBeapartDate(Long.parseLong(status.getQs_add_time())));
		((TextView) view.findViewById(contentId)).setText(status.getQs_content() == null ? "" : status.getQs_content());
		Button voice = (Button) view.findViewById(voiceId);
		// Only "1" shows the button; any other value, null included, hides it. The label reads 12"
		// for a length of 12, and 0" when the length is missing.
		voice.setVisibility("1".equals(status.getQs_have_voice()) ? View.VISIBLE : View.GONE);
		voice.setText((status.getQs_voice_length() == null ? "0" : status.getQs_voice_length()) + "\"");
		// An empty tag makes play() do nothing when the button is pressed.
		voice.setTag(status.getQs_voice() == null ? "" : status.getQs_voice());
		voice.setOnClickListener(onClickListener);
		MyGridView images = (MyGridView) view.findViewById(imagesId);
		String imgs = status.getQs_img() == null ? "" : status.getQs_img();
		images.setVisibility(imgs.equals("") ? View.GONE : View.VISIBLE);
		if (!imgs.equals("")) {
			imageLoaderInit(R.drawable.tem_imges_default);
			// Urls are separated by ';', so "a.jpg;b.jpg" gives two cells. A trailing ';' adds no
			// empty cell, because split drops trailing empty strings.
			images.setAdapter(new UserStateImagesAdapter(new ArrayList<String>(Arrays.asList(imgs.split(";"))), context, imageLoader, options));
		}
	}

	/** 头像打开用户主页，语音按钮播放语音 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are voice buttons and anything else is an avatar. The button is stored
			// before play so the player's listeners update its icon.
			if (v instanceof Button) {
				mediaPlayer.setButton((Button) v);
				play((String) v.getTag());
			} else {
				toOtherHomePage((String) v.getTag());
			}
		}
	};
}
