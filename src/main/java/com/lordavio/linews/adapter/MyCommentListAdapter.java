/*
 * Shows comments as rows with the member's avatar, the commented content's title behind a coloured
 * bold label, the comment text, the member name and the submit time. The constructor sets up one
 * BitmapUtils avatar loader with a placeholder, a failure image, RGB_565 decoding and a 200x200
 * cap. getView takes each Comment from the list by position and reuses cached child views through
 * a ViewHolder stored as the row's tag. The list comes from the constructor or setCommentList.
 */
package com.lordavio.linews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.model.Comment;
import com.lordavio.utils.StringUtils;
import com.lordavio.utils.TimeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MyCommentListAdapter extends BaseAdapter {

	private Context				context		= null;
	private List<Comment>	commentList;

	private BitmapUtils		bitmapUtils	= null;

	public MyCommentListAdapter(Context context) {
		this.context = context;

		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
	}

	/**
	 * Sets up image loading as the one-argument constructor does, then stores the list.
	 */
	public MyCommentListAdapter(Context context, List<Comment> commentList) {
		this(context);
		this.commentList = commentList;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before a list is set.
		return commentList == null ? 0 : commentList.size();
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
			Comment comment = commentList.get(position);
			ViewHolder viewHolder = null;
			// A new row caches its child views in a ViewHolder stored as the tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = ViewGroup.inflate(context, R.layout.mycomment_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.memberAvatar = (ImageView) convertView.findViewById(R.id.memberAvatar);
				viewHolder.contentTitleTV = (TextView) convertView.findViewById(R.id.contentTitleTV);
				viewHolder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);
				viewHolder.memberNameTv = (TextView) convertView.findViewById(R.id.memberNameTv);
				viewHolder.pubTimeTv = (TextView) convertView.findViewById(R.id.pubTimeTv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// With no avatar URL the image is cleared, so a recycled row shows no other member's
			// avatar.
			if (!StringUtils.isNullOrEmpty(comment.getMemberHeadImg())) {
				bitmapUtils.display(viewHolder.memberAvatar, comment.getMemberHeadImg());
			} else {
				viewHolder.memberAvatar.setImageDrawable(null);
			}
			// Html.fromHtml turns the font and b tags into spans, so the label shows bold in the
			// given colour ahead of the plain title text.
			Spanned titleSpanned = Html.fromHtml("<font color='#FA8258'><b>"
					+ "【原文】" + "</b></font>" + comment.getContentTitle());

			viewHolder.contentTitleTV.setText(titleSpanned);
			viewHolder.contentTV.setText(comment.getContent());
			viewHolder.memberNameTv.setText(comment.getMemberName());
			viewHolder.pubTimeTv.setText(TimeUtils.getShowTimeString(comment.getSubmitTime()));

			view = convertView;
		}
		return view;
	}

	/**
	 * Child views of one comment row, kept in that row's tag.
	 */
	class ViewHolder {
		ImageView	memberAvatar;
		TextView	contentTitleTV;
		TextView	contentTV;
		TextView	memberNameTv;
		TextView	pubTimeTv;
	}
}
