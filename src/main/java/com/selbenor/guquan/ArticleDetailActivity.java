/*
 * Shows one article, passed in as a serialized extra, in a WebView and adds favorite, comment,
 * font-size and voice-playback controls around it. onCreate loads the article page and asks the
 * server whether it is already a favorite. Each network reply comes back through receiveSuccess
 * and goes by its request tag to one of three parsers, which set the favorite button's selected
 * state. The favorite click reads that state to choose between cancel and add. The WebView client
 * handles gq-scheme links: voice links play audio through one shared MediaPlayer, and post links
 * open the comment screen or offer login.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.Article;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.util.StaticValue;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements
		NetReceiveDelegate {

	/**
	 * initData casts the "article" extra without a null check, and initView and the click handlers
	 * read it throughout.
	 */
	private Article article;
	private Button favoriteButton;
	private WebView webView;
	/**
	 * Created once in initView, reused by every play call and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Shown by the font button and hidden again after any size choice.
	 */
	private RelativeLayout fontSizeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		initData();
		initView();
		checkArticleFavorite();
	}

	private void initData() {
		Intent intent = getIntent();
		article = (Article) intent.getExtras().getSerializable("article");
	}

	private void initView() {

		// prepareAsync in play leads to onPrepared, which starts playback; completion and error
		// both reset the player to idle.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnPreparedListener(onPreparedListener);

		webView = (WebView) findViewById(R.id.wv_artilce);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(onClickListener);
		TextView articleTitle = (TextView) findViewById(R.id.tv_article_title);
		articleTitle.setText(article.getFt_title() == null ? "" : article
				.getFt_title());
		String ft_id = article.getFt_id();

		String url = "http://www.app-server.example/Mobile/Article/articleDetail?ft_id="
				+ ft_id + "&deviceType=" + StaticValue.DEVICE_TYPE;
		// MyWebChromClient dismisses this dialog when progress reaches 100.
		showPrgressDialog(this, "正在加载");
		MyWebChromClient myWebChromClient = new MyWebChromClient();
		MyWebviewClient myWebviewClient = new MyWebviewClient();
		// JavaScript is needed for the page's voicePlay function, which the voice-link handler
		// calls.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(myWebChromClient);
		webView.setWebViewClient(myWebviewClient);
		webView.loadUrl(url);

		Button commentCountButton = (Button) findViewById(R.id.btn_comment_count);
		// Shows the article's count string as given; tapping it opens the comment list.
		commentCountButton.setText(article.getFt_post_count());
		commentCountButton.setOnClickListener(onClickListener);
		
		// 改变字号布局的位置
		fontSizeLayout = (RelativeLayout) findViewById(R.id.rl_font_size);
		RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) fontSizeLayout.getLayoutParams();
		int screenWidth = AppUtil.getSreenWidth(this);
		// The screenWidth term is multiplied by zero, so the right margin comes out as minus 95 dp
		// in pixels.
		int marginRight = screenWidth*0-AppUtil.dip2px(this, 95);
		layoutParams.rightMargin = marginRight;
		fontSizeLayout.setLayoutParams(layoutParams);
		
		Button commentButton = (Button) findViewById(R.id.btn_comment);
		commentButton.setOnClickListener(onClickListener);
		favoriteButton = (Button) findViewById(R.id.btn_favorite);
		favoriteButton.setOnClickListener(onClickListener);
		Button fontSizeButton = (Button) findViewById(R.id.btn_font_set);
		fontSizeButton.setOnClickListener(onClickListener);
		Button quoteButton = (Button) findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(onClickListener);
		
		Button largeButton = (Button) findViewById(R.id.btn_large);
		largeButton.setOnClickListener(onClickListener);
		Button normalButton = (Button) findViewById(R.id.btn_normal);
		normalButton.setOnClickListener(onClickListener);
		Button smallButton = (Button) findViewById(R.id.btn_small);
		smallButton.setOnClickListener(onClickListener);
	}

	/**
	 * Sends the URL-encoded session and ft_id; parseFavoriteData turns the reply's status into the
	 * button's starting state.
	 */
	private void checkArticleFavorite() {
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(NetUtil.Net_Tag.Tag_Is_Article_Favorite);
		Map<String, String> params = new HashMap<String, String>();
		params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
		params.put("ft_id", article.getFt_id());
		netUtil.checkArticleFavorite(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// Each NetUtil carries one tag, which tells which of the three favorite requests this
		// reply answers.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Is_Article_Favorite) {
			parseFavoriteData(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Cancel_Favorite_Article) {
			parseCancelFavorite(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Favorite_Article) {
			parseAddFavorite(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// A failure only shows the message; the favorite button keeps its current state.
		showToast(message);
	}

	private void parseFavoriteData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 selects the button; any other status, e.g. 0, leaves it unselected.
			if (status == 1) {
				favoriteButton.setSelected(true);
			} else {
				favoriteButton.setSelected(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the server's info and unselects the button without reading a status field.
	 */
	private void parseCancelFavorite(String result) {
		try {
			System.out.println(result);
			JSONObject jsonObject = new JSONObject(result);
			String info = jsonObject.getString("info");
			showToast(info);
			favoriteButton.setSelected(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseAddFavorite(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Only status 1 selects the button; any other status shows the server's info and
			// changes no state.
			if (status == 1) {
				showToast("收藏成功");
				favoriteButton.setSelected(true);
			} else {
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A playing player is stopped, and the player is always reset so it is back in the idle state
	 * that setDataSource requires.
	 */
	private void play(String path) {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		try {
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

	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback begins only once asynchronous preparation has finished.
			mp.start();
		}
	};

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stopping and then resetting returns the player to idle, so the next play call can
			// set a new source.
			mp.stop();
			mp.reset();
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mp.reset();
			showToast("播放时出错");
			// Returning true marks the error handled, so the completion listener is not called.
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Any return with code 102 reloads the page, whatever the resultCode, covering both the
	 * comment button and post links.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 102) {
			webView.reload();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_comment_count:
				Intent toArticleCommentList = new Intent(
						ArticleDetailActivity.this, ArticleCommentActivity.class);
				toArticleCommentList.putExtra("ft_id", article.getFt_id());
				ArticleDetailActivity.this.startActivity(toArticleCommentList);
				break;
			case R.id.btn_comment:
				if ("".equals(UserUtil.getMySession(ArticleDetailActivity.this))) {
					Intent toLoginIntent = new Intent(
							ArticleDetailActivity.this, MineLoginActivity.class);
					toLoginIntent.putExtra("toLoginActivity",
							ArticleDetailActivity.class);
					startActivityForResult(toLoginIntent, 100);
				} else {
					Intent toAddCommentIntent = new Intent(
							ArticleDetailActivity.this,
							AddArticleCommentActivity.class);
					toAddCommentIntent.putExtra("ft_id", article.getFt_id());
					startActivityForResult(toAddCommentIntent,
							102);
				}
				break;
			case R.id.btn_favorite:
				if ("".equals(UserUtil.getMySession(ArticleDetailActivity.this))) {
					Intent toLoginIntent = new Intent(
							ArticleDetailActivity.this, MineLoginActivity.class);
					toLoginIntent.putExtra("toLoginActivity",
							ArticleDetailActivity.class);
					startActivityForResult(toLoginIntent, 100);
				} else {
					// The selected state set by the parsers decides the request: cancel when
					// selected, add when not.
					boolean isFavorite = favoriteButton.isSelected();
					String ft_id = article.getFt_id();
					if (isFavorite) {
						NetUtil netUtil = new NetUtil(ArticleDetailActivity.this);
						netUtil.setDelegate(ArticleDetailActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Cancel_Favorite_Article);
						Map<String, String> params = new HashMap<String, String>();
						params.put(
								"gqsession",
								URLEncoder
										.encode(UserUtil
												.getMySession(ArticleDetailActivity.this)));
						// Cancel sends the id wrapped in a JSON object under ft_ids, e.g.
						// {"ft_id":"12"}, then URL-encoded, while add sends ft_id directly.
						Map<String, String> ft_ids = new HashMap<String, String>();
						ft_ids.put("ft_id", ft_id);
						params.put("ft_ids",
								URLEncoder.encode(JsonUtil.toJson(ft_ids)));
						netUtil.cancelFavoriteArticle(params);
					} else {
						NetUtil netUtil = new NetUtil(ArticleDetailActivity.this);
						netUtil.setDelegate(ArticleDetailActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Favorite_Article);
						Map<String, String> params = new HashMap<String, String>();
						params.put(
								"gqsession",
								URLEncoder
								.encode(UserUtil
										.getMySession(ArticleDetailActivity.this)));
						params.put("ft_id", ft_id);
						netUtil.favoriteArticle(params);
					}
				}
				break;
			// The panel stays visible until one of the three size buttons is pressed.
			case R.id.btn_font_set:
				fontSizeLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_large:
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				fontSizeLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_normal:
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				fontSizeLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_small:
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				fontSizeLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private class MyWebChromClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 means the page has finished loading, which ends the dialog started in
			// initView.
			if (newProgress == 100) {
				dismissDialog();
			}
		}
	}

	private class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// gq links are commands handled here, and any other URL loads in this same WebView;
			// returning true keeps default handling out in both cases.
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if ("gq".equals(scheme)) {
				String host = uri.getHost();
				if ("voice".equals(host)) {// 语音播放
					String path = uri.getQueryParameter("path");
					String flag = uri.getQueryParameter("flag");
					System.out.println(flag);
					// escape the value so it stays inside the JavaScript string literal
					String jsFlag = flag == null ? null : flag.replace("\\", "\\\\").replace("'", "\\'");
					// The page's voicePlay function is told which item is playing before play
					// starts the audio.
					webView.loadUrl("javascript:voicePlay('" + jsFlag + "')");
					play(path);
				} else if ("post".equals(host)) {// 跳转到评论页面
					// A logged-out user first gets a confirm dialog; confirming opens login with
					// request code 100, which onActivityResult does not act on.
					if ("".equals(UserUtil
							.getMySession(ArticleDetailActivity.this))) {
						new AlertDialog.Builder(ArticleDetailActivity.this)
								.setTitle("提示")
								.setMessage("您当前还没有登录，跳转到登录页面吗")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intentToLogin = new Intent(
														ArticleDetailActivity.this,
														MineLoginActivity.class);
												intentToLogin
														.putExtra(
																"toLoginActivity",
																ArticleDetailActivity.class);
												startActivityForResult(
														intentToLogin, 100);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();

					} else {
						Intent toAddArtileCommentIntent = new Intent(
								ArticleDetailActivity.this,
								AddArticleCommentActivity.class);
						// The ftp_id query value becomes quote_id; if it is missing, null is put.
						String quote_id = uri.getQueryParameter("ftp_id");
						toAddArtileCommentIntent.putExtra("quote_id", quote_id);
						toAddArtileCommentIntent.putExtra("ft_id",
								article.getFt_id());
						startActivityForResult(toAddArtileCommentIntent,
								102);
					}
				} else {
					showToast("未知协议，请更新软件!");
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
		
	}

}
