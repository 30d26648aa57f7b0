/*
 * Binds a list of Comment objects to rows showing the commenter's name, avatar, submit time and
 * content. The list is given at construction or replaced through setCommentList, which also asks
 * the attached list to redraw. getView recycles rows through a ViewHolder kept as the row's tag.
 * It loads avatars with an image loader configured once in the constructor.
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
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.utils.StringUtils;
import com.lordavio.utils.TimeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * <p>
 * 评论列表
 * </p>
 * @ClassName: CommentListAdapter
 */
public class CommentListAdapter extends BaseAdapter {

	private List<Comment> commentList;
	private Article article = null;
	private Context context = null;
	private BitmapUtils bitmapUtils = null;
	public ImageView imageView=null;

	/**
	 * Sets up the avatar loader with the launcher icon while loading, default_title_img on
	 * failure, RGB_565 decoding and a 200x200 cap. No list is set here, so getCount returns 0
	 * until one is supplied.
	 */
	public CommentListAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context,LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);
	}

	public CommentListAdapter(Context context, List<Comment> commentList) {
		this(context);
		this.commentList = commentList;
	}

	/**
	 * Replacing the list and then calling notifyDataSetChanged makes the list view ask for count
	 * and rows again.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return commentList != null ? commentList.size() : 0;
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
		if (getCount() > 0) {
			final Comment comment = commentList.get(position);
			ViewHolder holder = null;
			// A row is inflated only when none is recycled. Its child views are looked up once and
			// cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.comment_list_item, null);
				holder = new ViewHolder();
				holder.memberName = (TextView) convertView.findViewById(R.id.memberName);
				holder.pubTimeTv = (TextView) convertView.findViewById(R.id.pubTimeTv);
				holder.content = (TextView) convertView.findViewById(R.id.contentTV);
				holder.memberAvatar = (ImageView) convertView.findViewById(R.id.memberAvatar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			
				// When the head image is blank the avatar view is cleared, as in a new row, so a
				// recycled row does not keep the previous comment's avatar.
				if (StringUtils.isNotBlank(comment.getMemberHeadImg())) {
					bitmapUtils.display(holder.memberAvatar,comment.getMemberHeadImg());
				} else {
					holder.memberAvatar.setImageDrawable(null);
				}
			
			holder.memberName.setText(comment.getMemberName());
			// The raw submit time is turned into display text by TimeUtils.getShowTimeString.
			holder.pubTimeTv.setText(TimeUtils.getShowTimeString(comment.getSubmitTime()));
			holder.content.setText(comment.getContent());
			view = convertView;
		}
		return view;
	}

	class ViewHolder {
		TextView memberName;
		TextView pubTimeTv;
		TextView content;
		ImageView memberAvatar;
	}
}
