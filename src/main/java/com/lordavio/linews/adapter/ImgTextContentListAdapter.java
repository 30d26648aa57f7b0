/*
 * Renders article rows in two layouts: a type "1" article gets a single-image row with a summary,
 * and any other type gets a multi-image row with up to three pictures. On each call getView reads
 * the "pref_word_model" preference, and while it is on no images are loaded. A row is recycled
 * only when its stored layout tag matches the article's layout; setDefaultView or setImagesView
 * then fills it. Both fillers grey the title of articles ReadInfoDao reports as read, and show a
 * special-topic badge for articles with a special id unless setForSpecialActivity(true) hides it.
 * One BitmapUtils serves every row, and setImagesView changes its default maximum size for each
 * image count.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.dao.ReadInfoDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ImageInfo;
import com.lordavio.utils.StringUtils;
import com.lordavio.utils.TimeUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ImgTextContentListAdapter extends BaseAdapter {

	private Context				context			= null;
	private List<Article>	articleList;

	private BitmapUtils		bitmapUtils		= null;
	/**
	 * Shared read-tracking instance, queried once per bound row to pick text colours.
	 */
	private ReadInfoDao		readInfoDao	= ReadInfoDao.instance();
	private Config				preferenceConfig	= null;
	/**
	 * Refreshed at the start of each getView and read by both fillers, so a changed preference
	 * shows on rows bound afterwards.
	 */
	private boolean isWordModel		= false;
	/**
	 * When true the special-topic badge is always hidden, since every row in such a list belongs
	 * to the same topic.
	 */
	private boolean	forSpecialActivity	= false;

	public ImgTextContentListAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		// Preferences are loaded once here; getView then queries this Config on every call.
		this.preferenceConfig = PreferenceConfig.getPreferenceConfig(context);
		this.preferenceConfig.loadConfig();

	}

	/**
	 * Sets up image loading and preferences as the one-argument constructor does, then stores the
	 * list.
	 */
	public ImgTextContentListAdapter(Context context, List<Article> articleList) {
		this(context);
		this.articleList = articleList;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return articleList == null ? 0 : articleList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() > 0) {
			isWordModel = preferenceConfig.getBoolean("pref_word_model", false);
			Article article = articleList.get(position);
			ViewHolder viewHolder = null;
			// 回收的视图布局类型与当前文章不一致时需重新创建
			String viewType = article.getType().equals("1") ? "1" : "2";
			// The layout kind sits under the separate tag_type key so the default tag can still
			// hold the ViewHolder; any type other than "1" maps to "2", e.g. types "0" and "3"
			// share the multi-image layout.
			if (convertView == null || !viewType.equals(convertView.getTag(R.id.tag_type))) {
				if (article.getType().equals("1")) {
					convertView = ViewGroup.inflate(context, R.layout.imgtextcontent_list_item, null);

					viewHolder = new ViewHolder();
					viewHolder.image = (ImageView) convertView.findViewById(R.id.article_item_image);
					viewHolder.specialFlagIv = (ImageView)convertView.findViewById(R.id.specialFlagIv);
					viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.article_item_title);
					viewHolder.summary = (TextView) convertView.findViewById(R.id.article_item_summary);
					viewHolder.commentCountTxt = (TextView) convertView.findViewById(R.id.article_item_comment_count);
					viewHolder.releaseDateTv = (TextView) convertView.findViewById(R.id.releaseDateTv);
					viewHolder.origin = (TextView) convertView.findViewById(R.id.article_origin);
					convertView.setTag(viewHolder);
					convertView.setTag(R.id.tag_type, "1");
				} else {
					convertView = ViewGroup.inflate(context, R.layout.imgtextcontent_list_item_img, null);

					viewHolder = new ViewHolder();
					viewHolder.specialFlagIv = (ImageView)convertView.findViewById(R.id.specialFlagIv);
					viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.article_item_title);
					viewHolder.commentCountTxt = (TextView) convertView.findViewById(R.id.article_item_comment_count);
					viewHolder.imgCountTxt = (TextView) convertView.findViewById(R.id.article_item_image_count);
					viewHolder.releaseDateTv = (TextView) convertView.findViewById(R.id.releaseDateTv);
					viewHolder.leftImage = (ImageView) convertView.findViewById(R.id.leftImage);
					viewHolder.midImage = (ImageView) convertView.findViewById(R.id.midImage);
					viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.rightImage);
					viewHolder.origin = (TextView) convertView.findViewById(R.id.article_origin);
					convertView.setTag(viewHolder);
					convertView.setTag(R.id.tag_type, "2");
				}
			} 
			// Reading the holder back covers both new and recycled rows, and the stored tag_type,
			// not the article, picks the filler.
			viewHolder = (ViewHolder) convertView.getTag();
			if (convertView.getTag(R.id.tag_type).equals("1")) {
				setDefaultView(viewHolder, article);
			} else {
				setImagesView(viewHolder, article);
			}
		}
		// With an empty list the passed-in view, possibly null, is returned unchanged.
		return convertView;
	}

	/**
	 * Fills the single-image layout: the image is hidden when there is no URL or word mode is on.
	 * Colours are set for both read and unread articles because a recycled row would otherwise
	 * keep the previous article's colours.
	 */
	private void setDefaultView(ViewHolder viewHolder, Article article) {
		if (StringUtils.isNullOrEmpty(article.getTitleImg())) {
			viewHolder.image.setVisibility(View.GONE);
		} else {
			if (!isWordModel) {
				viewHolder.image.setVisibility(View.VISIBLE);
				bitmapUtils.display(viewHolder.image, article.getTitleImg());
			} else{
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		if (forSpecialActivity) {// 专题文章列表
			viewHolder.specialFlagIv.setVisibility(View.GONE);
		}else {// 其它文章列表,即非专题文章列表
			if (StringUtils.isNullOrEmpty(article.getSpecialId())) {// 除专题文章以外的文章列表都要判断是否为专题文章
				viewHolder.specialFlagIv.setVisibility(View.GONE);
			}else {
				viewHolder.specialFlagIv.setVisibility(View.VISIBLE);
			}
		}
		if (readInfoDao.hasRead(article.getId())) {
			viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
			viewHolder.summary.setTextColor(context.getResources().getColor(R.color.text_color4));
		}else {
			viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.black2));
			viewHolder.summary.setTextColor(context.getResources().getColor(R.color.text_color2));
		}
		viewHolder.titleTxt.setText(article.getTitle());
		viewHolder.origin.setText(article.getOrigin());
		viewHolder.summary.setText(article.getDescription());
		// Requires a non-null comment count, since toString is called on it directly.
		viewHolder.commentCountTxt.setText(article.getCommentCount().toString());
		viewHolder.releaseDateTv.setText(TimeUtils.getShowTimeString(article.getReleaseDate()));
	}

	/**
	 * Hides all three images first, then shows as many as the article has for 1, 2 or 3 images;
	 * any other count, including 0 or more than 3, leaves all hidden. Requires getImagesInfos to
	 * be non-null.
	 */
	private void setImagesView(ViewHolder viewHolder, Article article) {
		List<ImageInfo> imagesInfos = article.getImagesInfos();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        viewHolder.leftImage.setVisibility(View.GONE);
        viewHolder.midImage.setVisibility(View.GONE);
        viewHolder.rightImage.setVisibility(View.GONE);
        if (imagesInfos.size() == 1) {
        	if (!isWordModel) {
				// The cap is a share of screen width: on a 1080 px screen it is 972 px for one
				// image, 486 for two and 194 for three. It is set on the shared loader's defaults,
				// which later display calls without their own config, including setDefaultView's,
				// also use.
				int w = Double.valueOf(screenWidth * 0.9).intValue();
				int h = w;
				bitmapUtils.configDefaultBitmapMaxSize(w, h);
				// Only the single-image case passes the callback, which crops the loaded picture
				// to a wide banner.
				bitmapUtils.display(viewHolder.leftImage, imagesInfos.get(0).getImage(), new ExtBitmapLoadCallBack());
				viewHolder.leftImage.setVisibility(View.VISIBLE);
			} else{
				viewHolder.leftImage.setVisibility(View.GONE);
			}
        	
        } else if (imagesInfos.size() == 2) {
        	if (!isWordModel) {
				int w = Double.valueOf(screenWidth * 0.45).intValue();
				int h = w;
				bitmapUtils.configDefaultBitmapMaxSize(w, h);
				bitmapUtils.display(viewHolder.leftImage, imagesInfos.get(0).getImage());
				bitmapUtils.display(viewHolder.midImage, imagesInfos.get(1).getImage());
				viewHolder.leftImage.setVisibility(View.VISIBLE);
				viewHolder.midImage.setVisibility(View.VISIBLE);
			} else{
				viewHolder.leftImage.setVisibility(View.GONE);
				viewHolder.midImage.setVisibility(View.GONE);
			}
        	
		} else if (imagesInfos.size() == 3) {
			if (!isWordModel) {
				int w = Double.valueOf(screenWidth * 0.18).intValue();
				int h = w;
				bitmapUtils.configDefaultBitmapMaxSize(w, h);
				bitmapUtils.display(viewHolder.leftImage, imagesInfos.get(0).getImage());
				bitmapUtils.display(viewHolder.midImage, imagesInfos.get(1).getImage());
				bitmapUtils.display(viewHolder.rightImage, imagesInfos.get(2).getImage());
				viewHolder.leftImage.setVisibility(View.VISIBLE);
				viewHolder.rightImage.setVisibility(View.VISIBLE);
				viewHolder.midImage.setVisibility(View.VISIBLE);
			} else{
				viewHolder.leftImage.setVisibility(View.GONE);
				viewHolder.midImage.setVisibility(View.GONE);
				viewHolder.rightImage.setVisibility(View.GONE);
			}
        }
        if (forSpecialActivity) {// 专题文章列表
			viewHolder.specialFlagIv.setVisibility(View.GONE);
		}else {// 其它文章列表,即非专题文章列表
			if (StringUtils.isNullOrEmpty(article.getSpecialId())) {// 除专题文章以外的文章列表都要判断是否为专题文章
				viewHolder.specialFlagIv.setVisibility(View.GONE);
			}else {
				viewHolder.specialFlagIv.setVisibility(View.VISIBLE);
			}
		}
		if (readInfoDao.hasRead(article.getId())) {
			viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
		}else {
			viewHolder.titleTxt.setTextColor(context.getResources().getColor(R.color.black2));
		}
        viewHolder.origin.setText(article.getOrigin());
		viewHolder.titleTxt.setText(article.getTitle());
		// The count comes from getImageCount, not from the number of images shown, and needs to be
		// non-null.
		viewHolder.imgCountTxt.setText(article.getImageCount().toString() + "图");
		viewHolder.commentCountTxt.setText(article.getCommentCount().toString());
		viewHolder.releaseDateTv.setText(TimeUtils.getShowTimeString(article.getReleaseDate()));
	}

	/**
	 * Affects only rows bound after the call; no refresh is triggered.
	 */
	public void setForSpecialActivity(boolean forSpecialActivity){
		this.forSpecialActivity = forSpecialActivity;
	}

	class ViewHolder {
		ImageView	image;
		ImageView leftImage;
		ImageView	midImage;
		ImageView	rightImage;
		ImageView	specialFlagIv;
		TextView	titleTxt;
		TextView	summary;
		TextView	commentCountTxt;
		TextView	imgCountTxt;
		TextView	releaseDateTv;
		TextView	origin;
	}

	/**
	 * Replaces the default display of a loaded bitmap with a centre-cropped version sized to the
	 * screen.
	 */
	class ExtBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// One third of the screen width; e.g. a 1080 px screen gives a 1080x360 crop, which
			// extractThumbnail scales and centres before cropping.
			int specialTitleImgHeight = dm.widthPixels * 1 / 3;
			container.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, dm.widthPixels,specialTitleImgHeight));
		}
	}
}
