/*
 * Shows the current user's comments in a pull-to-refresh list, with an empty-state message shown
 * in place of the list when there is nothing to show. The first load runs on a plain thread and
 * hands its result to LoadDataHandler, which is created on the main thread and switches the views
 * there. Later pulls run DataRetriever: a pull from the start fetches comments from refreashTime
 * on and prepends them, and a pull from the end fetches the next page from offset
 * commentList.size() and appends it. commentList, totalCount and refreashTime are shared by the
 * thread, the task and the item click handler.
 */
package com.lordavio.linews.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.MyCommentListAdapter;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Comment;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.view.EmptyDataMsgView;
import com.lordavio.linews.view.LoadingDialog;
import com.lordavio.log.LogUtil;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lordavio.view.pulltorefresh.PullToRefreshBase.Mode;
import com.lordavio.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCommentsActivity extends BaseActivity {

	private LoadingDialog loadingDialog;
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	/**
	 * Is replaced by the first load's result and then grown in place by DataRetriever. The click
	 * handler indexes into this list.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private MyCommentListAdapter myCommentListAdapter = null;
	private LoadDataHandler loadHandler = null;
	private GPullToRefreshListView pullRefreshListView = null;
	/**
	 * Holds the submit time of the first comment in commentList, and is the time a pull-down
	 * refresh asks from.
	 */
	private Date refreashTime = null;
	/**
	 * Holds the server-reported total, which limits how far a load-more may page.
	 */
	private int totalCount = 0;
	private EmptyDataMsgView messageTv = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏：requestWindowFeature须在setFeatureInt之前调用
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mycomment);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("我的评论");
		title.getPaint().setFakeBoldText(true);
		
		LinearLayout commentsPage = (LinearLayout) findViewById(R.id.my_comments_page);

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Runs after the title bar and back button are set up. It builds the list and starts the
		// first load.
		initView(this, commentsPage);
	};

	public void initView(final Context context, LinearLayout commentsPage) {
		myCommentListAdapter = new MyCommentListAdapter(context);
		pullRefreshListView = (GPullToRefreshListView) LayoutInflater.from(
				context).inflate(R.layout.pull_refresh_list_view, null);
		// BOTH allows pulls at either end. onRefresh reads the current mode to choose between a
		// refresh and a load-more.
		pullRefreshListView.setMode(Mode.BOTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		pullRefreshListView.setLayoutParams(params);

		pullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(AppMain
								.instance().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						String mode = pullRefreshListView.getCurrentMode()
								.toString();
						LogUtil.d(TAG, "getCurrentMode" + mode);
						DataRetriever dataRetriever = null;
						// A pull from the start refreshes and updates the last-updated label. Any
						// other mode runs a load-more.
						if (pullRefreshListView.getCurrentMode().equals(
								Mode.PULL_FROM_START)) {
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							dataRetriever = new DataRetriever(false);
						} else {
							dataRetriever = new DataRetriever(true);
						}
						dataRetriever.execute();
					}
				});

		ListView articleListListView = pullRefreshListView.getRefreshableView();
		pullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions reported here are one ahead of commentList indexes, so
						// position 1 opens commentList.get(0).
						Comment comment = commentList.get(position - 1);
						//判断contentType，如果为1则跳转至图文详情界面，如果为其他则跳转到图集详情界面
						if ("1".equals(comment.getContentType())) {
							
							Article article = new Article();
							// Only this branch also copies the content title into the Article
							// passed on.
							Intent intent = new Intent(context,
									ImgTextContentDeailActivity.class);
							Bundle bundle = new Bundle();
							article.setId(comment.getContentId());
							article.setTitle(comment.getContentTitle());
							bundle.putSerializable("article", article);
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, ImgContentDeailActivity.class);
							Bundle bundle = new Bundle();
							Article article = new Article();
							article.setId(comment.getContentId());
							bundle.putSerializable("article", article);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						
					}
				});
		articleListListView.setDivider(getResources().getDrawable(
				R.drawable.split_line));
		articleListListView.setAdapter(myCommentListAdapter);
		commentsPage.addView(pullRefreshListView);

		// The message view sits after the list in the same page, and the handler always shows one
		// of the two and hides the other.
		messageTv = new EmptyDataMsgView(this);
		messageTv.setMessage("暂时没有评论信息！");
		commentsPage.addView(messageTv);

		loadData();
	}

	public void loadData() {
		// The dialog is shown before the background thread starts. handleMessage dismisses it for
		// every message, whether data came back or not.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		loadHandler = new LoadDataHandler(myCommentListAdapter);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is what = 0. obj stays null when no data comes back, and the handler
				// then shows the empty message.
				Message message = loadHandler.obtainMessage(0);
				// Makes the first request with neither a time nor an offset.
				PageData pageData = apiClient.searchMyComments(null, null);
				totalCount = pageData.getTotalCount();
				if (pageData.getData() != null && !pageData.getData().isEmpty()) {
					// The list received here becomes commentList and is also the object sent to
					// the adapter through message.obj.
					commentList = (List<Comment>) pageData.getData();
					refreashTime = commentList.get(0).getSubmitTime();
					// A page holds 10 comments, so 10 or fewer in total means everything fits on
					// the first page and the list end is marked.
					if (10 >= totalCount) {
						pullRefreshListView.end(true);
					}
					message.obj = commentList;
				}
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Is built in loadData, which onCreate reaches on the main thread, so handleMessage runs there
	 * and can change the views.
	 */
	private class LoadDataHandler extends Handler {
		MyCommentListAdapter myCommentListAdapter = null;

		public LoadDataHandler(MyCommentListAdapter myCommentListAdapter) {
			this.myCommentListAdapter = myCommentListAdapter;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A non-null obj shows the list and hides the message, and a null obj does the
				// opposite.
				if (null != msg.obj) {
					myCommentListAdapter.setCommentList((List<Comment>) msg.obj);
					myCommentListAdapter.notifyDataSetChanged();
					pullRefreshListView.setVisibility(View.VISIBLE);
					messageTv.setVisibility(View.GONE);
				} else {
					messageTv.setVisibility(View.VISIBLE);
					pullRefreshListView.setVisibility(View.GONE);
				}

				break;

			default:
				break;
			}
			loadingDialog.dismiss();
		}
	}

	/**
	 * The loadMore flag picks the branch: true pages in older comments, false fetches comments
	 * from refreashTime on. The result goes to onPostExecute on the main thread.
	 */
	private class DataRetriever extends
			AsyncTask<Void, Void, List<Comment>> {
		private boolean loadMore = false;

		public DataRetriever(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {
			List<Comment> comments = null;
			if (loadMore) {
				// The number of comments already shown is the offset of the next comment.
				// searchMyComments asks for the page of 10 that holds it, which after a pull-down
				// refresh also holds comments already shown; those are skipped below.
				Integer startIndex = commentList != null ? commentList.size(): 0;

				// Once the number of shown comments reaches totalCount, no request is made.
				// comments then stays null, and onPostExecute marks the end of the list.
				if (startIndex < totalCount) {
					PageData pageData = apiClient.searchMyComments(null, startIndex == null ? 0: startIndex);
					if (pageData.getData() != null && !pageData.getData().isEmpty()) {
						totalCount = pageData.getTotalCount();
						comments = (List<Comment>) pageData.getData();
						// For example, a refresh that added 3 comments to 20 gives startIndex 23.
						// 23 % 10 = 3, so the first 3 comments of the returned page are dropped.
						// Math.min keeps a short page from indexing past its size.
						comments = comments.subList(Math.min(startIndex % 10, comments.size()), comments.size());
					}
				}
			} else {
				// 以refreashTime为起点获取新的评论列表
				PageData pageData = apiClient.searchMyComments(refreashTime, 0);
				if (pageData.getData() != null
						&& !pageData.getData().isEmpty()) {
					// totalCount and comments change only when the refresh returns data. Otherwise
					// null is returned, and onPostExecute only finishes the animation.
					totalCount = pageData.getTotalCount();
					comments = (List<Comment>) pageData.getData();
				}
			}
			return comments;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// Empty or null results only finish the refresh animation, except that a load-more
			// that brings nothing marks the list end.
			if (loadMore || result != null && !result.isEmpty()) {
				if (loadMore) {
					if (result != null && !result.isEmpty()) {
						commentList.addAll(result);
						myCommentListAdapter.notifyDataSetChanged();
					} else {
						pullRefreshListView.end(true);
					}
				} else {
					if (result != null && !result.isEmpty()) {
						// New comments go in at index 0, and refreashTime moves to the new first
						// comment so the next refresh starts from there.
						commentList.addAll(0, result);
						refreashTime = commentList.get(0).getSubmitTime();
						myCommentListAdapter.notifyDataSetChanged();
					}
				}
			}
			// Runs on every path, so the pull animation always stops, even when nothing was
			// loaded.
			pullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
