/*
 * Comment list for one article, with pull-down for newer comments and pull-up for further pages.
 * loadData fetches the first page; onRefresh fetches either comments newer than refreashTime or
 * the next page, starting at the current list size. Each request runs on its own thread and posts
 * a message to LoadDataHandler. That handler changes the shared commentList on the UI thread and
 * switches between the list and an empty-message view. totalCount and refreashTime are written by
 * those threads and read by the next request.
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lordavio.AppMain;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.CommentListAdapter;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListView extends LinearLayout {
	private static String TAG = "CommentListView";

	private ApiClientImpl apiClient = ApiClientImpl.getInstance();

	private GPullToRefreshListView pullRefreshListView = null;
	private List<Comment> commentList = new ArrayList<Comment>();
	private CommentListAdapter commentListAdapter = null;
	/**
	 * Submit time of the newest comment seen; it stays null until a non-empty page arrives.
	 */
	private Date refreashTime = null;
	private LoadDataHandler loadHandler = null;
	private Article article = null;
	/**
	 * Total number of comments reported by the server; pull-up stops requesting once the list size
	 * reaches it.
	 */
	private int totalCount = 0;
	private BitmapUtils bitmapUtils = null;

	/**
	 * Message codes that tell LoadDataHandler whether to replace the list, append a page, or
	 * prepend newer comments.
	 */
	private static final int MSG_WHAT_GET_INIT = 0;
	private static final int MSG_WHAT_GET_MORE = 1;
	private static final int MSG_WHAT_GET_NEW = 2;
	private EmptyDataMsgView messageTv = null;

	public CommentListView(Context context) {
		super(context);
		initViews(context, null);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void initViews(Context context, AttributeSet attrs) {
		this.setOrientation(LinearLayout.VERTICAL);
		// Image loader that uses one placeholder for both loading and failure, decodes as RGB_565
		// and caps images at 200x200.
		bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(200, 200);

		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		commentListAdapter = new CommentListAdapter(this.getContext());

		pullRefreshListView = (GPullToRefreshListView) inflater.inflate(R.layout.pull_refresh_list_view, null);
		// BOTH enables pull-down and pull-up; onRefresh tells them apart through getCurrentMode.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		pullRefreshListView.setLayoutParams(layoutParams);

		// Set a listener to be invoked when the list should be refreshed.
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AppMain.instance().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// PULL_FROM_START is the pull-down gesture; every other mode is treated as pull-up
				// for the next page.
				if (pullRefreshListView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					// 设置刷新时间
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					new Thread(new Runnable() {
						public void run() {
							PageData pageData = apiClient.loadCommentList(article.getChannelId(),article.getId(), refreashTime, null);
							Message message = loadHandler.obtainMessage(MSG_WHAT_GET_NEW);
							// An empty result leaves totalCount and refreashTime unchanged and
							// sends a message with no obj.
							if (!pageData.getData().isEmpty()) {
								totalCount = pageData.getTotalCount();
								// refreashTime is the newest comment fetched, so the next pull-down
								// asks only for comments after it.
								refreashTime = ((Comment) pageData.getData().get(0)).getSubmitTime();
								message.obj = pageData.getData();
							}
							message.sendToTarget();
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							// The current size is the offset of the next page. For example, with
							// 10 comments held and totalCount 25 it asks from index 10; at 25 it
							// skips the request and sends an empty message.
							Integer startIndex = commentList == null ? 0 : commentList.size();
							Message message = loadHandler.obtainMessage(MSG_WHAT_GET_MORE);
							if (startIndex < totalCount) {
								PageData pageData = apiClient.loadCommentList(article.getChannelId(),article.getId(), null, startIndex);
								message.obj = pageData.getData();
							}
							message.sendToTarget();
						}
					}).start();
				}
			}
		});
		ListView commentListListView = pullRefreshListView.getRefreshableView();
		commentListListView.setDivider(getResources().getDrawable(R.drawable.split_line));
		commentListListView.setAdapter(commentListAdapter);

		this.addView(pullRefreshListView);
		messageTv = new EmptyDataMsgView(this.getContext());
		messageTv.setMessage("暂时没有评论信息！");
		this.addView(messageTv);

		// 数据加载消息处理
		loadHandler = new LoadDataHandler();
		loadHandler.setCommentListAdapter(commentListAdapter);
		loadHandler.setMessageTv(messageTv);
		loadHandler.setPullRefreshListView(pullRefreshListView);
		loadHandler.setCommentList(commentList);
	}

	/**
	 * Needs setArticle first. It loads the first page on a worker thread and posts it; the handler
	 * puts it into commentList on the UI thread, as the adapter shows that list.
	 */
	public void loadData() {
		new Thread(new Runnable() {
			public void run() {
				// Both the time and the start index are null, which requests the first page.
				PageData pageData = apiClient.loadCommentList(article.getChannelId(),article.getId(), null, null);
				// totalCount is stored even for an empty page, so with zero comments a later
				// pull-up compares 0 < 0 and makes no request.
				totalCount = pageData.getTotalCount();
				Message message = loadHandler.obtainMessage(MSG_WHAT_GET_INIT);
				if (!pageData.getData().isEmpty()) {
					refreashTime = ((Comment) pageData.getData().get(0)).getSubmitTime();
					// With totalCount of 10 or less, pull-up is ended right away; for example, 8
					// ends it and 11 leaves it on.
					if (10 >= totalCount) {
						pullRefreshListView.end(true);
					}
					message.obj = pageData.getData();
				}
				message.sendToTarget();
			}
		}).start();
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	/**
	 * Static handler that holds its targets through weak references, so pending messages do not by
	 * themselves keep the views or the list reachable.
	 */
	private static class LoadDataHandler extends Handler {
		private WeakReference<CommentListAdapter> wCommentListAdapter = null;
		private WeakReference<GPullToRefreshListView> wPullRefreshListView = null;
		private WeakReference<EmptyDataMsgView> wMessageTv = null;
		private WeakReference<List<Comment>> wCommentList = null;

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			CommentListAdapter commentListAdapter = wCommentListAdapter.get();
			GPullToRefreshListView pullRefreshListView = wPullRefreshListView.get();
			EmptyDataMsgView messageTv = wMessageTv.get();
			List<Comment> commentList = wCommentList.get();

			switch (msg.what) {
			case MSG_WHAT_GET_INIT:
				if (msg.obj != null) {
					// The first page replaces commentList, and the adapter shares the list that
					// later messages extend.
					commentList.clear();
					commentList.addAll((List<Comment>) msg.obj);
					commentListAdapter.setCommentList(commentList);
					commentListAdapter.notifyDataSetChanged();
					pullRefreshListView.setVisibility(View.VISIBLE);
					messageTv.setVisibility(View.GONE);
				} else {
					// No data: show the empty-comments text in place of the list.
					messageTv.setVisibility(View.VISIBLE);
					pullRefreshListView.setVisibility(View.GONE);
				}
				break;
			case MSG_WHAT_GET_MORE:
				// obj is null only when the start index had already reached totalCount and no
				// request was made, and then pull-up is ended.
				if (msg.obj != null) {
					commentListAdapter.notifyDataSetChanged();
					commentList.addAll((List<Comment>) msg.obj);
					commentListAdapter.setCommentList(commentList);
					commentListAdapter.notifyDataSetChanged();
				} else {
					pullRefreshListView.end(true);
				}
				// Runs in both branches, so the pull-up spinner always stops.
				pullRefreshListView.onRefreshComplete();
				break;
			case MSG_WHAT_GET_NEW:
				if (msg.obj != null) {
					// Newer comments go in at index 0, keeping the newest-first order in which
					// refreashTime is read from element 0.
					commentList.addAll(0, (List<Comment>) msg.obj);
					commentListAdapter.setCommentList(commentList);
				}
				pullRefreshListView.onRefreshComplete();
				break;
			}
		}

		/**
		 * Each setter wraps its argument in a WeakReference; all four must be called before the
		 * first message, because handleMessage dereferences them without checks.
		 */
		public void setCommentListAdapter(CommentListAdapter commentListAdapter) {
			wCommentListAdapter = new WeakReference<CommentListAdapter>(commentListAdapter);
		}

		public void setPullRefreshListView(GPullToRefreshListView pullRefreshListView) {
			wPullRefreshListView = new WeakReference<GPullToRefreshListView>(pullRefreshListView);
		}

		public void setMessageTv(EmptyDataMsgView messageTv) {
			wMessageTv = new WeakReference<EmptyDataMsgView>(messageTv);
		}

		public void setCommentList(List<Comment> commentList) {
			wCommentList = new WeakReference<List<Comment>>(commentList);
		}
	}
}
