/*
 * Binds an ArticleComment, plus an optional quoted comment, into a list row view: avatar,
 * nickname, floor label, time, text, a voice button and an image grid. All voice buttons share one
 * static player: a click stores the button on the player and starts asynchronous preparation, and
 * the static listeners then switch that button's background between the play and reset drawables.
 * Images go through a shared ImageLoader whose display options imageLoaderInit rebuilds, and the
 * most recently bound row's reply button is kept for getRepeatButton.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.R;
import com.selbenor.guquan.adapter.UserStateImagesAdapter;
import com.selbenor.guquan.bean.ArticleComment;
import com.selbenor.guquan.util.FloorUtil;
import com.selbenor.guquan.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;

public class ArticleCommentSetter {
    private Context context;
    private DisplayImageOptions options;
    /**
     * Shared by all instances; imageLoaderInit runs init on it again each time it is called.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One player serves every instance and row, so starting a clip stops whichever clip was
     * playing.
     */
    private static MyMediaPlayer mediaPlayer;
    private Button repeatButton;
    static {
        mediaPlayer = new MyMediaPlayer();

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                mp.reset();
                mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_reset);
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting after each clip returns the player to its idle state, which play also
                // ensures before it sets a new source.
                mp.stop();
                mp.reset();
                mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_reset);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs once prepareAsync in play completes; getButton is the button stored by the
                // click that started this clip.
                mp.start();
                mediaPlayer.getButton().setBackgroundResource(R.drawable.voice_play);

            }
        });
    }


    public ArticleCommentSetter(Context context) {
        this.context = context;
        // The avatar placeholder applies until a row with images switches the options.
        imageLoaderInit(R.drawable.mine_user_avatar_default);

    }


    public void setStatusText(View convertView, ArticleComment articleComment, int position) {
        ImageView userAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
        TextView userNameTextView = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView floorTextView = (TextView) convertView.findViewById(R.id.tv_floor);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
        Button voiceButton = (Button) convertView.findViewById(R.id.btn_voice);
        // Both voice buttons share one listener, which tells them apart by view id.
        voiceButton.setOnClickListener(onClickListener);
        TextView contenTextView = (TextView) convertView.findViewById(R.id.tv_content);
        MyGridView myGridView = (MyGridView) convertView.findViewById(R.id.gv_images);

        //头像
        imageLoader.displayImage(articleComment.getU_avatar() == null ? "" : articleComment.getU_avatar(), userAvatarImageView, options);
        //用户昵称
        userNameTextView.setText(articleComment.getU_nickname() == null ? "" : articleComment.getU_nickname());
        floorTextView.setText(FloorUtil.getFloor(position));
        //时间
        String time = DateFormat.format("MM-dd HH:mm", Long.parseLong(articleComment.getFtp_create_time()) * 1000).toString();
        timeTextView.setText(time);
        // 内容
        contenTextView.setText(articleComment.getFtp_content() == null ? "" : articleComment.getFtp_content());

        //语音
        String hasVoiceString = articleComment.getFtp_have_voice();
        if ("1".equals(hasVoiceString)) {
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setTag(articleComment.getFtp_voice());
            // The length is shown with a trailing double quote, e.g. "12" becomes 12" and null
            // becomes 0"; the tag holds the clip URL that onClick passes to play.
            voiceButton.setText(articleComment.getFtp_voice_length() == null ? "0\"" : articleComment.getFtp_voice_length() + "\"");

        } else {
            voiceButton.setVisibility(View.GONE);
        }

        //图片
        String imgsString = articleComment.getFtp_img();
        if (imgsString != null && !imgsString.equals("")) {
            myGridView.setVisibility(View.VISIBLE);

            // Image URLs are separated by ';', so "a.jpg;b.jpg" yields two grid cells; split drops
            // trailing empty parts.
            String[] imagesStrings = imgsString.split(";");
            ArrayList<String> aList = new ArrayList<String>();
            for (int i = 0; i < imagesStrings.length; i++) {
                aList.add(imagesStrings[i]);
            }
            // This replaces the options field, so later avatar loads through this instance also
            // use the image placeholder.
            imageLoaderInit(R.drawable.tem_imges_default);
            UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(aList, context, imageLoader, options);
            myGridView.setAdapter(userStateImagesAdapter);
        } else {
            myGridView.setVisibility(View.GONE);
        }
        //引用内容----------------------------------------------------------------------------------------------------
        ArticleComment quoteArticleComment = articleComment.getFtp_quote_content();
        RelativeLayout quoteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_quote);
        // The quote views are looked up only when a quoted comment exists; the quote is bound like
        // the main comment but gets no floor label.
        if (quoteArticleComment == null) {
            quoteLayout.setVisibility(View.GONE);
        } else {
            quoteLayout.setVisibility(View.VISIBLE);
            ImageView quoteUserAvatarImageView = (ImageView) convertView.findViewById(R.id.iv_quote_user_avatar);
            TextView quoteUserNameTextView = (TextView) convertView.findViewById(R.id.tv_quote_user_name);
            TextView quoteTimeTextView = (TextView) convertView.findViewById(R.id.tv_quote_time);
            Button quoteVoiceButton = (Button) convertView.findViewById(R.id.btn_quote_voice);
            quoteVoiceButton.setOnClickListener(onClickListener);
            TextView quoteContenTextView = (TextView) convertView.findViewById(R.id.tv_quote_content);
            MyGridView quoteMyGridView = (MyGridView) convertView.findViewById(R.id.gv_quote_images);

            //头像
            imageLoader.displayImage(quoteArticleComment.getU_avatar() == null ? "" : quoteArticleComment.getU_avatar(), quoteUserAvatarImageView, options);
            //用户昵称
            quoteUserNameTextView.setText(quoteArticleComment.getU_nickname() == null ? "" : quoteArticleComment.getU_nickname());
            //时间
            String quoteTime = DateFormat.format("MM-dd HH:mm", Long.parseLong(quoteArticleComment.getFtp_create_time()) * 1000).toString();
            quoteTimeTextView.setText(quoteTime);
            // 内容
            quoteContenTextView.setText(quoteArticleComment.getFtp_content() == null ? "" : quoteArticleComment.getFtp_content());
            //语音
            String quoteHasVoiceString = quoteArticleComment.getFtp_have_voice();
            if ("1".equals(quoteHasVoiceString)) {
                quoteVoiceButton.setVisibility(View.VISIBLE);
                quoteVoiceButton.setTag(quoteArticleComment.getFtp_voice());
                quoteVoiceButton.setText(quoteArticleComment.getFtp_voice_length() == null ? "0\"" : quoteArticleComment.getFtp_voice_length() + "\"");

            } else {
                quoteVoiceButton.setVisibility(View.GONE);
            }

            //图片
            String quoteImgsString = quoteArticleComment.getFtp_img();
            if (quoteImgsString != null && !quoteImgsString.equals("")) {
                quoteMyGridView.setVisibility(View.VISIBLE);

                String[] quoteimagesStrings = quoteImgsString.split(";");
                ArrayList<String> quoteaList = new ArrayList<String>();
                for (int i = 0; i < quoteimagesStrings.length; i++) {
                    quoteaList.add(quoteimagesStrings[i]);
                }
                imageLoaderInit(R.drawable.tem_imges_default);
                UserStateImagesAdapter userStateImagesAdapter = new UserStateImagesAdapter(quoteaList, context, imageLoader, options);
                quoteMyGridView.setAdapter(userStateImagesAdapter);
            } else {
                quoteMyGridView.setVisibility(View.GONE);
            }
        }
        // repeatButton is overwritten for each bound row, so getRepeatButton returns the button of
        // the row bound most recently, tagged with that row's ftp_id.
        String f_id = articleComment.getFtp_id();
        repeatButton = (Button) convertView.findViewById(R.id.btn_repeat);
        repeatButton.setTag(f_id);
    }

    public Button getRepeatButton(){
        return repeatButton;
    }

    /**
     * Initialises the shared loader again and rebuilds options so the stub, empty-URI and failure
     * images are all the given drawable, with memory and disk caching on.
     */
    public void imageLoaderInit(int id) {
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = new DisplayImageOptions.Builder().showStubImage(id)
                .showImageForEmptyUri(id).showImageOnFail(id)
                .cacheInMemory().cacheOnDisc().build();

    }

    private void play(String url) {
        // An empty URL is ignored; a player that is still playing is stopped before reset so a new
        // source can be set.
        if (!"".equals(url)) {
            // Any failure during setup is only printed, and the button keeps its current
            // background.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                // Preparation is asynchronous; playback and the play drawable come from the
                // prepared listener, not from here.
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
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_voice:
                    // The button is stored before play so that the player's listeners update the
                    // clicked button.
                    mediaPlayer.setButton((Button) v);
                    String voicePath = (String) v.getTag();
                    play(voicePath);
                    break;
                case R.id.btn_quote_voice:
                    mediaPlayer.setButton((Button) v);
                    String path = (String) v.getTag();
                    play(path);
                    break;
            }
        }
    };
}
