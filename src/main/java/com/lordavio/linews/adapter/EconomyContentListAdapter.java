/*
 * Binds Article objects to list rows in two layouts: type "1" articles get a row with one title
 * image and a summary, and all other types get a row with up to three images and an image count.
 * getView reuses a row only when the layout kind stored under R.id.tag_type matches, then passes
 * its ViewHolder to setDefaultView or setImagesView. Both binders use the word-model flag, which
 * is re-read from the preference config on each getView, plus the forSpecialActivity switch and
 * the read state from ReadInfoDao. They share one image loader, whose maximum bitmap size
 * setImagesView changes for each row.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.List;

public class EconomyContentListAdapter extends BaseAdapter {

	private List<Article> articleList;
	private Context context = null;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Read state comes from this shared dao; read articles get the dimmer text_color4 title
	 * colour.
	 */
	private ReadInfoDao readInfoDao = ReadInfoDao.instance();
	private Config preferenceConfig = null;
	/**
	 * Refreshed from pref_word_model on every getView, so a changed preference shows on the next
	 * rebind; when true, all article images are hidden.
	 */
	private boolean isWordModel = false;
	/**
	 * When true, the special flag icon is hidden on every row regardless of specialId; it is set
	 * through setForSpecialActivity.
	 */
	private boolean forSpecialActivity=false;

	public EconomyContentListAdapter(Context context) {
		this.context = context;
		// The loader shows default_title_img while loading and on failure and decodes RGB_565. No
		// size cap is set here; setImagesView sets one for each row it binds.
		bitmapUtils = new BitmapUtils(context,LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		preferenceConfig = PreferenceConfig.getPreferenceConfig(context);
		preferenceConfig.loadConfig();
	
	}

	public EconomyContentListAdapter(Context context, List<Article> articleList) {
		this(context);
		this.articleList = articleList;
	}

	/**
	 * Only swaps the list reference; rows are redrawn once notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return articleList != null ? articleList.size() : 0;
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
			final Article article = articleList.get(position);
			ViewHolder holder = null;
			// A new row is made when there is none to recycle or the recycled row's tag_type is
			// not the article's layout kind, so each article gets the layout of its type.
			String viewType = article.getType().equals("1") ? "1" : "2";
			if (convertView == null || !viewType.equals(convertView.getTag(R.id.tag_type))) {
				if (article.getType().equals("1")) {
					convertView = ViewGroup.inflate(context,R.layout.imgtextcontent_list_item, null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.article_item_image);
					holder.specialFlagIv = (ImageView) convertView.findViewById(R.id.specialFlagIv);
					holder.titleTxt = (TextView) convertView.findViewById(R.id.article_item_title);
					holder.summary = (TextView) convertView.findViewById(R.id.article_item_summary);
					holder.commentCountTxt = (TextView) convertView.findViewById(R.id.article_item_comment_count);
					holder.releaseDateTv = (TextView) convertView.findViewById(R.id.releaseDateTv);
					holder.origin = (TextView) convertView.findViewById(R.id.article_origin);
					convertView.setTag(holder);
					convertView.setTag(R.id.tag_type, "1");
				} else {
					convertView = ViewGroup.inflate(context,R.layout.imgtextcontent_list_item_img, null);
					holder = new ViewHolder();
					holder.specialFlagIv = (ImageView) convertView.findViewById(R.id.specialFlagIv);
					holder.titleTxt = (TextView) convertView.findViewById(R.id.article_item_title);
					holder.commentCountTxt = (TextView) convertView.findViewById(R.id.article_item_comment_count);
					holder.imgCountTxt = (TextView) convertView.findViewById(R.id.article_item_image_count);
					holder.releaseDateTv = (TextView) convertView.findViewById(R.id.releaseDateTv);
					holder.leftImage = (ImageView) convertView.findViewById(R.id.leftImage);
					holder.midImage = (ImageView) convertView.findViewById(R.id.midImage);
					holder.rightImage = (ImageView) convertView.findViewById(R.id.rightImage);
					holder.origin = (TextView) convertView.findViewById(R.id.article_origin);
					convertView.setTag(holder);
					convertView.setTag(R.id.tag_type, "2");
				}
			}
			// The holder is read back from the tag for both new and recycled rows, because the
			// local holder is only assigned in the inflate branch.
			holder = (ViewHolder) convertView.getTag();
			// Dispatch follows the row's stored kind, which after the check above always matches
			// the article's type.
			if (convertView.getTag(R.id.tag_type).equals("1")) {
				setDefaultView(holder, article);
			} else {
				setImagesView(holder, article);
			}
		}

		return convertView;
	}

	/**
	 * The title image is hidden when titleImg is null or empty or word model is on, and loaded
	 * otherwise. Every visibility and colour is set in both branches, so a recycled row does not
	 * keep the previous article's state.
	 */
	private void setDefaultView(ViewHolder holder, Article article) {
		if (StringUtils.isNullOrEmpty(article.getTitleImg())) {
			holder.image.setVisibility(View.GONE);
		}else if(!isWordModel) {
			holder.image.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.image, article.getTitleImg());
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		
		// The special flag is hidden when forSpecialActivity is set; otherwise it is shown only
		// for articles with a non-empty specialId.
		if (forSpecialActivity) {
			holder.specialFlagIv.setVisibility(View.GONE);
			
		} else {
			if(StringUtils.isNullOrEmpty(article.getSpecialId())){
				holder.specialFlagIv.setVisibility(View.GONE);
			}else{
				holder.specialFlagIv.setVisibility(View.VISIBLE);
			}
		}
		// Read articles get text_color4 for both title and summary; unread ones get black2 for the
		// title and text_color2 for the summary.
		if(readInfoDao.hasRead(article.getId())){
			holder.titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
			holder.summary.setTextColor(context.getResources().getColor(R.color.text_color4));
		}else{
			holder.titleTxt.setTextColor(context.getResources().getColor(R.color.black2));
			holder.summary.setTextColor(context.getResources().getColor(R.color.text_color2));
		}
		
		holder.titleTxt.setText(article.getTitle());
		holder.origin.setText(article.getOrigin());
		holder.summary.setText(article.getDescription());
		holder.commentCountTxt.setText(article.getCommentCount().toString());
		holder.releaseDateTv.setText(TimeUtils.getShowTimeString(article.getReleaseDate()));
	}

	/**
	 * All three image views are hidden first, so a recycled row that showed three images and now
	 * binds one keeps only the left view visible. The number of image infos decides how many views
	 * are filled and the bitmap cap; any count other than 1, 2 or 3 leaves all three hidden.
	 */
	private void setImagesView(ViewHolder holder, Article article) {
		List<ImageInfo> imagesInfos = article.getImagesInfos();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		holder.leftImage.setVisibility(View.GONE);
		holder.midImage.setVisibility(View.GONE);
		holder.rightImage.setVisibility(View.GONE);
		// The cap is a fraction of the screen width, truncated by intValue. On a 1080 px wide
		// screen, one image gets 972x972 (0.9), two get 486x486 each (0.45), and three get 194x194
		// each (1080 * 0.18 = 194.4).
		if (imagesInfos.size() == 1) {
			if(!isWordModel){
				int width = Double.valueOf(screenWidth * 0.9).intValue();
				int height = width;
				bitmapUtils.configDefaultBitmapMaxSize(width, height);
				bitmapUtils.display(holder.leftImage, imagesInfos.get(0).getImage());
				holder.leftImage.setVisibility(View.VISIBLE);
			} else {
				holder.leftImage.setVisibility(View.GONE);
			}
			
		} else if (imagesInfos.size() == 2) {
			if(!isWordModel){
				int width = Double.valueOf(screenWidth * 0.45).intValue();
				int height = width;
				bitmapUtils.configDefaultBitmapMaxSize(width, height);
				bitmapUtils.display(holder.leftImage, imagesInfos.get(0).getImage());
				bitmapUtils.display(holder.midImage, imagesInfos.get(1).getImage());
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.midImage.setVisibility(View.VISIBLE);
				
			} else {
				holder.leftImage.setVisibility(View.GONE);
				holder.midImage.setVisibility(View.GONE);
			}
			
		} else if (imagesInfos.size() == 3) {
			if(!isWordModel){
				int width = Double.valueOf(screenWidth * 0.18).intValue();
				int height = width;
				bitmapUtils.configDefaultBitmapMaxSize(width, height);
				bitmapUtils.display(holder.leftImage, imagesInfos.get(0).getImage());
				bitmapUtils.display(holder.midImage, imagesInfos.get(1).getImage());
				bitmapUtils.display(holder.rightImage, imagesInfos.get(2).getImage());
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.rightImage.setVisibility(View.VISIBLE);
				holder.midImage.setVisibility(View.VISIBLE);
				
			} else {
				holder.leftImage.setVisibility(View.GONE);
				holder.midImage.setVisibility(View.GONE);
				holder.rightImage.setVisibility(View.GONE);
			}
		}
		if (forSpecialActivity) {
			holder.specialFlagIv.setVisibility(View.GONE);
			
		} else {
			if(StringUtils.isNullOrEmpty(article.getSpecialId())){
				holder.specialFlagIv.setVisibility(View.GONE);
			}else{
				holder.specialFlagIv.setVisibility(View.VISIBLE);
			}
		}
		// Only the title is dimmed for read articles here, because this layout's holder has no
		// summary view.
		if(readInfoDao.hasRead(article.getId())){
			holder.titleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
		}else{
			holder.titleTxt.setTextColor(context.getResources().getColor(R.color.black2));
		}
		holder.origin.setText(article.getOrigin());
		holder.titleTxt.setText(article.getTitle());
		// The image count is shown with the suffix "图".
		holder.imgCountTxt.setText(article.getImageCount().toString() + "图");
		holder.commentCountTxt.setText(article.getCommentCount().toString());
		holder.releaseDateTv.setText(TimeUtils.getShowTimeString(article.getReleaseDate()));
	}

	/**
	 * Affects rows bound after the call; rows already on screen change only when getView binds
	 * them again.
	 */
	public void setForSpecialActivity(boolean forSpecialActivity) {
		this.forSpecialActivity = forSpecialActivity;
	}

	class ViewHolder {
		ImageView image;
		ImageView leftImage;
		ImageView midImage;
		ImageView rightImage;
		ImageView specialFlagIv;
		TextView titleTxt;
		TextView commentCountTxt;
		TextView imgCountTxt;
		TextView summary;
		TextView releaseDateTv;
		TextView origin;
	}
}
