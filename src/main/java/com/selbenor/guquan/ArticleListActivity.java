/*
 * Shows a list of articles for one category at a time, with a swipeable advert gallery as the list
 * header and a row of category buttons above it. onCreate sends two requests, one for categories
 * and one for adverts, and each reply comes back through receiveSuccess, which routes it by the
 * NetUtil tag. The category reply fills the button row and, unless a load is running, requests the
 * first category's articles. An article reply replaces the rows on page 1 and appends them
 * otherwise. Pull to refresh, a category tap and scrolling near the end each set page before
 * calling getArticleList, which sends current_f_id and page.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenor.guquan.adapter.AdvAdapter;
import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.AsyncLoader;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.NetUtil.Net_Tag;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AdvInfo;
import com.selbenor.guquan.bean.Advertisement;
import com.selbenor.guquan.bean.Article;
import com.selbenor.guquan.bean.ArticleCategory;
import com.selbenor.guquan.util.ImageSaveQueue;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.SlowGallery;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshBase;
import com.selbenor.guquan.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements NetReceiveDelegate
{

	private ListView													articleListView;
	private SlowGallery													advGallery;
	/**
	 * Number of adverts received. The gallery position is reduced modulo this value to pick a dot,
	 * and count grows by this step.
	 */
	private int															advListLen			= 0;
	private View														advView;																		//动态广告view
	private ArticleAdapter												articleAdapter;
	private AdvAdapter													advpter;
	private ArticleCategoryAdapter										articleCategoryAdapter;
	private LinearLayout												horizonLayout;																	//水平容器
	private List<ArticleCategory>										articleCategoryList;															//文章分类
	private List<Article>												articleList;
	private List<Advertisement>											advertisements;
	/**
	 * Category whose articles are shown. It is set from the first category on load and from a
	 * tapped button's tag, and getArticleList sends it as f_id.
	 */
	private String														current_f_id;
	private LinearLayout												rlAdvDotArea;
	/**
	 * Gallery position limit up to which AsyncLoader has been started; onItemSelectedListener
	 * compares the selection with it.
	 */
	private int															count;
	/**
	 * Total articles the server reports for the current category. parseArticle reads it, and the
	 * scroll listener compares it with page * pageNum to stop paging.
	 */
	private int															totalCount			= 0;
	/**
	 * Set while the first category load or a next page loads, cleared when the list arrives or
	 * in receiveFail. The scroll listener loads more pages only while it is false.
	 */
	private boolean														isLoading			= false;
	/**
	 * Page to request next. Resetting it to 1 replaces the list; the scroll listener increments it
	 * to append.
	 */
	private int															page				= 1;
	/**
	 * Rows per page, used only in the paging stop check.
	 */
	private int															pageNum				= 20;
	private PullToRefreshListView										pullToRefreshListView;
	private ImageSaveQueue<String>										imageSaveQueue		= ImageSaveQueue.instance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		// The lists and adapters must exist before initView attaches the adapters to the views.
		initDataList();
		initView();
		// parseArticle or receiveFail dismisses this dialog, so it stays up until the first
		// article page arrives or a request fails.
		showPrgressDialog(this, "正在加载");
		getArticleCategory();
		getAdv();
	}

	private void initDataList()
	{
		this.articleList = new ArrayList<Article>();
		this.articleCategoryList = new ArrayList<ArticleCategory>();
		this.advertisements = new ArrayList<Advertisement>();
		this.articleCategoryAdapter = new ArticleCategoryAdapter(this.articleCategoryList);
		this.advpter = new AdvAdapter(this, this.advertisements);
		this.articleAdapter = new ArticleAdapter(this.articleList);
	}

	private void initView()
	{
		initTitleHeight();
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		horizonLayout = (LinearLayout) findViewById(R.id.ll_category_layout);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_article_list);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Page 1 makes parseArticle clear the list before adding the reply.
				page = 1;
				getArticleList(current_f_id);
			}
		});
		articleListView = pullToRefreshListView.getRefreshableView();
		// The advert gallery becomes list header 0, which shifts every article row down one
		// position; onArticleItemClickListener subtracts that again.
		advView = LayoutInflater.from(this).inflate(R.layout.item_adv_gallery, null);
		advGallery = (SlowGallery) advView.findViewById(R.id.sg_adv_gallery);
		initGalleryRelativeHeight();
		rlAdvDotArea = (LinearLayout) advView.findViewById(R.id.ll_order_dot);//动态加入圆点
		advGallery.setAdapter(advpter);
		advGallery.setOnItemSelectedListener(onItemSelectedListener);
		articleListView.addHeaderView(advView);
		articleListView.setAdapter(articleAdapter);
		articleListView.setOnScrollListener(this.onScrollListener);
		articleListView.setOnItemClickListener(this.onArticleItemClickListener);
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this.onClickListener);
	}

	private void initGalleryRelativeHeight()
	{
		int width = AppUtil.getSreenWidth(this);
		// Keeps the gallery at a 72:31 width to height ratio using integer division, e.g. a 720 px
		// wide screen gives 720 * 31 / 72 = 310 px.
		int realHeight = width * 31 / 72;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHeight);
		advGallery.setLayoutParams(rlp);
	}

	private void getArticleCategory()
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_Article_Category);
		Map<String, String> params = new HashMap<String, String>();
		netUtil.getArticleCategory(params);
	}

	private void getAdv()
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_Home_Adv);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ab_code", "guquan_ios_article_adblock");
		netUtil.getAdv(params);
	}

	/**
	 * Requests one page of articles. The f_id sent is current_f_id and p is the page field, so
	 * callers set both before calling.
	 */
	private void getArticleList(String f_id)
	{
		NetUtil netUtil = new NetUtil(this);
		netUtil.setDelegate(this);
		netUtil.setTag(Net_Tag.Tag_Article);
		Map<String, String> params = new HashMap<String, String>();
		params.put("f_id", current_f_id);
		params.put("p", this.page + "");
		netUtil.getArticleList(params);
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result)
	{
		NetUtil netUtil = (NetUtil) delegate;
		// Each request uses its own NetUtil with its own tag, so the tag alone decides which
		// parser receives the body.
		if (netUtil.getTag() == Net_Tag.Tag_Article_Category)
		{
			parseArticleCategory(result);
		} else if (netUtil.getTag() == Net_Tag.Tag_Home_Adv)
		{
			parseAdvData(result);
		} else if (netUtil.getTag() == Net_Tag.Tag_Article)
		{
			parseArticle(result);
		}
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message)
	{
		// Every tag is handled the same way on failure: the load flag is cleared so scrolling can
		// page again, and any refresh gesture and the dialog are ended.
		isLoading = false;
		pullToRefreshListView.onRefreshComplete();
		dismissDialog();
	}

	private void parseArticle(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// The reply is expected to hold data.articleList for the rows and data.totalCount as a
			// numeric string.
			String articleCategoryStr = jsonObject.getJSONObject("data").getString("articleList");
			String totalCountStr = jsonObject.getJSONObject("data").getString("totalCount");
			totalCount = Integer.parseInt(totalCountStr);
			Type type = new TypeToken<List<Article>>()
			{
			}.getType();
			// The cast through Object lets the generic result of json2Any be treated as an
			// ArrayList of Article.
			ArrayList<Article> list = (ArrayList<Article>) (Object) (JsonUtil.json2Any(articleCategoryStr, type));
			// Page 1 replaces the rows and later pages append, e.g. two pages of 20 rows give 40.
			if (page == 1)
			{
				articleList.clear();
			}
			if (list != null)
			{
				this.articleList.addAll(list);
			}
			// The adapter wraps this same list, so a notify is enough to redraw it.
			this.articleAdapter.notifyDataSetChanged();
			isLoading = false;
			// Also ends a pull to refresh gesture. A JSON error does the same in the catch block.
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		} catch (JSONException e)
		{
			e.printStackTrace();
			isLoading = false;
			pullToRefreshListView.onRefreshComplete();
			dismissDialog();
		}
	}

	private void parseArticleCategory(String result)
	{
		try
		{
			// Categories arrive as a JSON array under data.
			String articleCategoryStr = new JSONObject(result).getJSONArray("data").toString();
			Type type = new TypeToken<List<ArticleCategory>>()
			{
			}.getType();
			ArrayList<ArticleCategory> list = (ArrayList<ArticleCategory>) (Object) (JsonUtil.json2Any(articleCategoryStr, type));
			if (list != null)
			{
				this.articleCategoryList.addAll(list);
				articleCategoryAdapter.notifyDataSetChanged();
				// Starts the first article load only when no load is running. The first category
				// becomes current and its articles are requested at the current page.
				if (isLoading == false)
				{
					isLoading = true;
					current_f_id = articleCategoryList.get(0).getF_id();
					getArticleList(current_f_id);
				}
			}
			// Rebuilds the button row from this reply's categories, with the first one marked
			// selected to match current_f_id.
			fillHorizontalView(list);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void parseAdvData(String result)
	{
		try
		{
			// Adverts are read from the ads list of the AdvInfo object under data.
			String advInfoStr = new JSONObject(result).getJSONObject("data").toString();
			Type type = new TypeToken<AdvInfo>()
			{
			}.getType();
			AdvInfo advInfo = (AdvInfo) JsonUtil.json2Any(advInfoStr, type);
			List<Advertisement> adv = advInfo.getAds();
			if (adv != null)
			{
				this.advertisements.addAll(adv);
				advListLen = this.advertisements.size();
				// Adds one 20 x 20 px dot per advert with a 4 px left margin. Dot i sits at child
				// index i, which the gallery listener relies on.
				for (int i = 0; i < this.advertisements.size(); i++)
				{

					Button button = new Button(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
					layoutParams.leftMargin = 4;
					button.setLayoutParams(layoutParams);
					button.setTag("gallery_tag" + i);
					button.setBackgroundResource(R.drawable.selector_home_dot);
					rlAdvDotArea.addView(button);
				}
				this.advpter.notifyDataSetChanged();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void fillHorizontalView(List<ArticleCategory> list)
	{
		// Clears earlier buttons so that repeated calls do not stack rows.
		this.horizonLayout.removeAllViews();
		int marginSize = AppUtil.dip2px(this, 8);
		for (int i = 0; i < list.size(); i++)
		{
			Button navButton = new Button(this);
			ArticleCategory articleCategory = list.get(i);
			if (articleCategory != null)
			{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = marginSize;
				navButton.setLayoutParams(layoutParams);
				navButton.setText(articleCategory.getF_title());
				navButton.setPadding(3, 3, 3, 3);
				navButton.setBackgroundResource(R.drawable.selector_article_category_nav);
				// The tag carries the category id that onClickListener copies into current_f_id.
				navButton.setTag(list.get(i).getF_id());
				// The text color comes from a color state list so that it follows the selected
				// state. If parsing fails, the empty catch leaves the default color.
				XmlResourceParser xrp = getResources().getXml(R.drawable.color_article_category);
				try
				{
					ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
					navButton.setTextColor(csl);
				} catch (Exception e)
				{
				}
				if (i == 0)
				{
					navButton.setSelected(true);
				}
				// Every category button shares this id so that the one click listener's switch can
				// recognise it.
				navButton.setId(R.id.article_category_button);
				navButton.setOnClickListener(this.onClickListener);
				this.horizonLayout.addView(navButton);
			}
		}
	}

	private OnItemSelectedListener	onItemSelectedListener	= new OnItemSelectedListener()
													{

														@Override
														public void onItemSelected(AdapterView<?> parent, View view, int position,
																long id)
														{
															// Starts AsyncLoader whenever the selection passes
															// the current limit, then raises the limit by one
															// round of adverts. With 3 adverts, position 0 gives
															// 1 > 0, loads from count 0 and sets count to 3;
															// position 3 gives 4 > 3, loads from 3 and sets
															// count to 6.
															if (position + 1 > count)
															{
																new AsyncLoader(imageSaveQueue, advpter, count, advListLen)
																		.execute(advertisements);
																count = count + advListLen;
															}
															// Clears every dot before one is selected, so only
															// one is lit.
															int btnCount = rlAdvDotArea.getChildCount();
															for (int i = 0; i < btnCount; i++)
															{
																Button button = (Button) rlAdvDotArea.getChildAt(i);
																button.setSelected(false);
															}
															// Maps the gallery position onto the advert index to
															// pick the matching dot.
															Button button = (Button) rlAdvDotArea.getChildAt(position % advListLen);
															// With 3 adverts, position 7 lights dot 7 % 3 = 1.
															button.setSelected(true);

														}

														@Override
														public void onNothingSelected(AdapterView<?> parent)
														{

														}
													};

	private OnClickListener			onClickListener			= new OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															int id = v.getId();
															switch (id)
															{
																case R.id.article_category_button :
																	// Deselects all category buttons, then selects the
																	// tapped one so that only it shows as current.
																	int len = horizonLayout.getChildCount();
																	for (int i = 0; i < len; i++)
																	{
																		horizonLayout.getChildAt(i).setSelected(false);
																	}
																	v.setSelected(true);
																	String f_id = (String) v.getTag();
																	current_f_id = f_id;
																	// Page 1 makes parseArticle replace the list with
																	// the new category's rows.
																	ArticleListActivity.this.page = 1;
																	showPrgressDialog(ArticleListActivity.this, "加载中,请稍候");
																	getArticleList(current_f_id);
																	break;
																case R.id.btn_back :
																	ArticleListActivity.this.finish();
																	break;
																default :
																	break;
															}
														}
													};

	/**
	 * Adapter over articleCategoryList that keeps a view holder in each row's tag. Each row shows
	 * the category title, or empty text when the title is null.
	 */
	private class ArticleCategoryAdapter extends ArrayAdapter<ArticleCategory>
	{
		private List<ArticleCategory>	list;
		private LayoutInflater			layoutInflater;
		private ArticleCategoryHolder	articleCategoryHolder;

		public ArticleCategoryAdapter(List<ArticleCategory> list)
		{
			super(ArticleListActivity.this, 0, list);
			this.list = list;
			this.layoutInflater = LayoutInflater.from(ArticleListActivity.this);
		}

		@Override
		public ArticleCategory getItem(int position)
		{
			return this.list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				this.articleCategoryHolder = new ArticleCategoryHolder();
				convertView = this.layoutInflater.inflate(R.layout.item_article_category_gallery_cell, null);
				this.articleCategoryHolder.articleCategoryTextView = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(articleCategoryHolder);
			} else
			{
				this.articleCategoryHolder = (ArticleCategoryHolder) convertView.getTag();
			}
			ArticleCategory articleCategory = this.list.get(position);
			String s = articleCategory.getF_title() == null ? "" : articleCategory.getF_title();
			this.articleCategoryHolder.articleCategoryTextView.setText(s);
			return convertView;
		}

		class ArticleCategoryHolder
		{
			TextView	articleCategoryTextView;
		}

	}

	/**
	 * Fills article rows from articleList and reuses recycled rows through the holder stored in
	 * their tag.
	 */
	private class ArticleAdapter extends ArrayAdapter<Article>
	{
		private List<Article>	list;
		private LayoutInflater	layoutInflater;
		private ArticleHolder	articleHolder;

		public ArticleAdapter(List<Article> list)
		{
			super(ArticleListActivity.this, 0, list);
			this.list = list;
			this.layoutInflater = LayoutInflater.from(ArticleListActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				this.articleHolder = new ArticleHolder();
				convertView = this.layoutInflater.inflate(R.layout.item_article_cell, null);
				this.articleHolder.articleImgImageView = (ImageView) convertView.findViewById(R.id.iv_article_img);
				this.articleHolder.articleTitleTextView = (TextView) convertView.findViewById(R.id.tv_article_title);
				this.articleHolder.ariticleFromTextView = (TextView) convertView.findViewById(R.id.tv_article_from);
				this.articleHolder.articleCommentTextView = (Button) convertView.findViewById(R.id.btn_comment_count);
				convertView.setTag(this.articleHolder);
			} else
			{
				this.articleHolder = (ArticleHolder) convertView.getTag();
			}
			Article article = list.get(position);
			// Null fields become empty text, and a null post count shows as 0.
			String articleImgStr = article.getFt_thumb() == null ? "" : article.getFt_thumb();
			String articleTitleStr = article.getFt_title() == null ? "" : article.getFt_title();
			String articleFromStr = article.getFt_from() == null ? "" : article.getFt_from();
			String s = article.getFt_post_count() == null ? "0" : article.getFt_post_count();
			// imageLoader and options come from BaseActivity. The thumbnail URL may be empty at
			// this point.
			imageLoader.displayImage(articleImgStr, this.articleHolder.articleImgImageView, options);
			this.articleHolder.articleTitleTextView.setText(articleTitleStr);
			this.articleHolder.ariticleFromTextView.setText("来源:" + articleFromStr);
			this.articleHolder.articleCommentTextView.setText(s + "跟帖");
			return convertView;
		}

		class ArticleHolder
		{
			ImageView	articleImgImageView;
			TextView	articleTitleTextView;
			TextView	ariticleFromTextView;
			Button		articleCommentTextView;
		}

	}

	private OnScrollListener	onScrollListener			= new OnScrollListener()
															{

																// Last reported scroll state. onScroll pages only
																// while the user is dragging or flinging, not while
																// the state is idle.
																private int	scrollState;

																@Override
																public void onScrollStateChanged(AbsListView view, int scrollState)
																{
																	this.scrollState = scrollState;
																}

																@Override
																public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
																		int totalItemCount)
																{
																	if (this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
																			|| this.scrollState == OnScrollListener.SCROLL_STATE_FLING)
																	{
																		// Loads the next page when no load is running, the
																		// last visible row is within two of the end and more
																		// rows exist. With totalCount 45 and pageNum 20,
																		// page 1 passes (45 > 20), page 2 passes (45 > 40)
																		// and page 3 fails (45 > 60 is false).
																		if (isLoading == false
																				&& ((firstVisibleItem + visibleItemCount) > (totalItemCount - 2))
																				&& totalCount > page * pageNum)
																		{
																			// The next page is added to the current rows.
																			isLoading = true;
																			page += 1;
																			getArticleList(current_f_id);
																		}
																	}
																}
															};

	private OnItemClickListener	onArticleItemClickListener	= new OnItemClickListener()
															{

																@Override
																public void onItemClick(AdapterView<?> parent, View view, int position,
																		long id)
																{
																	//减去广告头部
																	Article article = articleList.get(position - 1);
																	Intent intent = new Intent(ArticleListActivity.this,
																			ArticleDetailActivity.class);
																	// The whole Article goes into the extra, so putExtra
																	// only compiles if Article is Serializable or
																	// Parcelable.
																	intent.putExtra("article", article);
																	startActivity(intent);
																}
															};
}
