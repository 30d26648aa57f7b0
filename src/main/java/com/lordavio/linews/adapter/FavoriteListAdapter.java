/*
 * Shows Favorite entries as rows with an optional title image, a title and a description. The
 * constructor configures one BitmapUtils loader that getView reuses for every row. The list comes
 * from the constructor or setFavoriteList, and getView reads it by position each time it builds or
 * recycles a row.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Favorite;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

	private Context					context			= null;
	private List<Favorite>		favoriteList;

	private BitmapUtils				bitmapUtils		= null;

	public ImageView imageView = null;

	public FavoriteListAdapter(Context context) {
		this.context = context;

		// RGB_565 decodes at 2 bytes per pixel instead of 4, and the 200x200 cap bounds decoded
		// size for these small row images.
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
	}

	/**
	 * Sets up image loading as the one-argument constructor does, then stores the list.
	 */
	public FavoriteListAdapter(Context context, List<Favorite> favoriteList) {
		this(context);
		this.favoriteList = favoriteList;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setFavoriteList(List<Favorite> favoriteList) {
		this.favoriteList = favoriteList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows before a list is set.
		return favoriteList == null ? 0 : favoriteList.size();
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
		View view = null;
		// With an empty list no row is built and null is returned.
		if (getCount() > 0) {
			Favorite favorite = favoriteList.get(position);
			ViewHolder viewHolder = null;
			// A new row caches its child views in a ViewHolder stored as the tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = ViewGroup.inflate(context, R.layout.favorite_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.titleImg = (ImageView) convertView.findViewById(R.id.article_item_image);
				viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.article_item_title);
				viewHolder.summary = (TextView) convertView.findViewById(R.id.article_item_summary);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled row may still hold the
			// previous row's hidden or shown image.
			if (StringUtils.isNullOrEmpty(favorite.getTitleImg())) {
				viewHolder.titleImg.setVisibility(View.GONE);
			} else {
				viewHolder.titleImg.setVisibility(View.VISIBLE);
				bitmapUtils.display(viewHolder.titleImg, favorite.getTitleImg());
			}
			viewHolder.titleTxt.setText(favorite.getTitle());
			viewHolder.summary.setText(favorite.getDescription());

			view = convertView;
		}
		return view;
	}

	/**
	 * Child views of one row, kept in that row's tag.
	 */
	class ViewHolder {
		ImageView titleImg;
		TextView titleTxt;

		TextView summary;
	}
}
