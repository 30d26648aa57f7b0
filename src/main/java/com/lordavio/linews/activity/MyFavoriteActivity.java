/*
 * Shows the saved favorites as a pull-to-refresh list, with a message view in its place when there
 * are none. loadData reads the first page from FavoriteDao on a worker thread and posts it to
 * LoadDataHandler. The handler hands favoriteList itself to the adapter and shows either the list
 * or the message view. DataRetriever later appends further pages to, or prepends newer entries
 * into, that same favoriteList. totalCount and refreashTime are shared by both paths and steer
 * paging and refresh; favoriteDao must be set before initView, because initView ends by calling
 * loadData.
 */
package com.lordavio.linews.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppMain;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.FavoriteListAdapter;
import com.lordavio.linews.dao.FavoriteDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.view.EmptyDataMsgView;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.TimeUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lordavio.view.pulltorefresh.PullToRefreshBase.Mode;
import com.lordavio.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的收藏Activity
 */
public class MyFavoriteActivity extends BaseActivity {
	/**
	 * 收藏列表
	 */
	private List<Favorite> favoriteList = new ArrayList<Favorite>();

	/**
	 * ListView适配器
	 */
	private FavoriteListAdapter favoriteListAdapter = null;

	/**
	 * 收藏数据访问对象
	 */
	private FavoriteDao favoriteDao = null;

	/**
	 * 加载数据Handler对象
	 */
	private LoadDataHandler loadHandler = null;

	/**
	 * 收藏ListView控件
	 */
	private GPullToRefreshListView pullRefreshListView = null;

	/**
	 * 刷新时间
	 */
	private Date refreashTime = null;

	/**
	 * 总条数
	 */
	private int totalCount = 0;

	/**
	 * 消息显示
	 */
	private EmptyDataMsgView messageTv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myfavorite);

		// 设置标题样式
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.myfavorite_title);
		final TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("我的收藏");
		// 标题字体为粗体
		title.getPaint().setFakeBoldText(true);

		// 数据库及相关访问DAO初始化
		final DbUtils db = DbUtils.create(this.getApplicationContext(), LiNewsAppMain.APP_NAME);
		// Must exist before initView runs, since its final loadData call queries this DAO.
		favoriteDao = new FavoriteDao(db);

		final LinearLayout favoritePage = (LinearLayout) findViewById(R.id.favorite_page);

		// 返回上一级页面按钮
		final ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFavoriteActivity.this.onBackPressed();
			}
		});

		// 删除按钮
		final ImageButton removeBtn = (ImageButton) findViewById(R.id.removeBtn);
		removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming removes every favorite currently held in favoriteList, not one
				// selected row, and then reloads. With nothing left, the reload posts a null list
				// and the empty-data message is shown.
				new AlertDialog.Builder(MyFavoriteActivity.this, R.style.Dialog).setMessage("您确定要删除收藏信息吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (Favorite favorite : favoriteList) {
									// 删除收藏条目
									favoriteDao.remove(favorite);
								}
								loadData();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		// 初始化View
		initView(this, favoritePage);

	}

	/**
	 * 初始化View
	 */
	public void initView(final Context context, LinearLayout favoritePage) {
		favoriteListAdapter = new FavoriteListAdapter(context);

		pullRefreshListView = (GPullToRefreshListView) LayoutInflater.from(context).inflate(R.layout.pull_refresh_list_view, null);
		// Pull-from-end means a pull normally reaches the load-more branch of the refresh listener
		// below.
		pullRefreshListView.setMode(Mode.PULL_FROM_END);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lps.setMargins(0, 0, 0, 0);
		pullRefreshListView.setLayoutParams(lps);
		pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置更新时间
				String label = DateUtils.formatDateTime(AppMain.instance().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				String mode = pullRefreshListView.getCurrentMode().toString();
				LogUtil.d(TAG, "getCurrentMode" + mode);
				// The current mode picks the task. Pull-from-start refreshes with newer entries
				// and stamps the last-updated label; any other mode loads the next page.
				DataRetriever dataRetriever = null;
				// 判断刷新状态(下拉刷新)
				if (pullRefreshListView.getCurrentMode().equals(Mode.PULL_FROM_START)) {
					// 设置最后更新时间
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					dataRetriever = new DataRetriever(false);
				} else {
					// 上拉加载更多
					dataRetriever = new DataRetriever(true);
				}
				dataRetriever.execute();
			}
		});
		final ListView articleListListView = pullRefreshListView.getRefreshableView();
		// item点击事件
		pullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			// position is taken one lower before indexing favoriteList, so a click at position 1
			// opens the first favorite. A contentType of "1" opens ImgTextContentDeailActivity;
			// any other value, null included, opens ImgContentDeailActivity. Only the content id
			// and title are copied into the Article sent under the "article" key.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 传输对象
				final Article article = new Article();
				// 获取点击索引
				final Favorite favorite = favoriteList.get(position - 1);
				// 判断索引对象是否为空
				if (favorite != null) {
					// 判断图文或者图集点击条目
					if ("1".equals(favorite.getContentType())) {
						// 图文新闻条目点击事件
						final Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
						// 传输对象
						final Bundle bundle = new Bundle();
						article.setId(favorite.getContentId());
						article.setTitle(favorite.getTitle());
						bundle.putSerializable("article", article);

						intent.putExtras(bundle);

						context.startActivity(intent);
					} else {
						// 图集新闻文章点击事件
						final Intent intent = new Intent(context, ImgContentDeailActivity.class);
						// 传输对象
						final Bundle bundle = new Bundle();
						article.setId(favorite.getContentId());
						article.setTitle(favorite.getTitle());
						bundle.putSerializable("article", article);

						intent.putExtras(bundle);

						context.startActivity(intent);
					}
				}
			}
		});

		// listview分隔符设置
		articleListListView.setDivider(getResources().getDrawable(R.drawable.split_line));
		articleListListView.setAdapter(favoriteListAdapter);
		favoritePage.addView(pullRefreshListView);
		
		
		messageTv = new EmptyDataMsgView(this);
		messageTv.setMessage("暂时没有收藏信息！");
		// Both the list and the message view sit in the page; after each load LoadDataHandler
		// makes exactly one of them visible.
		favoritePage.addView(messageTv);

		loadData();

	}

	/**
	 * Reloads each time the screen comes to the front. On first launch the list is therefore
	 * loaded twice: once from initView during onCreate and again here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * 加载列表数据
	 */
	public void loadData() {
		// A new handler is made per call. Because loadData is called on the UI thread,
		// handleMessage also runs there.
		loadHandler = new LoadDataHandler(favoriteListAdapter);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message message = loadHandler.obtainMessage(0);
				// Always page index 0 with no time argument; a pull-to-refresh passes refreashTime
				// in this position instead.
				final PageData pageData = favoriteDao.searchByChannelId("0001", 0, null);
				totalCount = pageData.getTotalCount();
				// Stamped here so DataRetriever's first refresh query receives the time of this
				// load.
				refreashTime = TimeUtils.getNow();
				// 判断收藏列表集合是否为空
				if (pageData.getData() != null && !pageData.getData().isEmpty()) {
					// When the query returns nothing, favoriteList keeps its old contents but
					// message.obj stays null, so the handler shows the empty-data view.
					favoriteList = (List<Favorite>) pageData.getData();
					// 判断总条数是否不超过10
					if (10 >= totalCount) {
						// With 10 or fewer in total, the first page already holds them all. The
						// list is ended here with the same call DataRetriever makes when a
						// load-more returns nothing.
						pullRefreshListView.end(true);
					}
					message.obj = favoriteList;
				}
				message.sendToTarget();

			}
		}).start();
	}

	/**
	 * 后台异步更新
	 */
	private class DataRetriever extends AsyncTask<Void, Void, java.util.List<Favorite>> {
		/**
		 * true for a pull-up load-more, false for a pull-down refresh.
		 */
		private boolean loadMore = false;

		public DataRetriever(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		protected List<Favorite> doInBackground(Void... params) {
			PageData pageData = null;
			// 判断上拉或下拉
			if (loadMore) {
				// 上拉加载更多数据时,计算pageIndex根据listItem数量
				Integer startCount = favoriteList != null ? favoriteList.size() : 0;
				// If everything is already loaded (for example 10 of 10), no query runs and null
				// is returned, which onPostExecute treats as the end of the list.
				Integer pageIndex = 0;
				// 判断listSize是否小于记录总数
				if (startCount < totalCount) {
					if (startCount != null) {
						// Ten items per page, counted from 0; e.g. 20 items loaded gives pageIndex 2,
						// and 15 gives pageIndex 1.
						pageIndex = startCount / 10;
					}
					pageData = favoriteDao.searchByChannelId("0001", pageIndex, null);
					// 数据是否为空
					if (pageData.getData() != null && !pageData.getData().isEmpty()) {
						// Refreshed from the new page so the next load-more compares against the
						// latest count.
						totalCount = pageData.getTotalCount();
						return (List<Favorite>) pageData.getData();
					} else {
						return null;
					}
				}
			} else {// 下拉刷新
				List<Favorite> favorites = null;
				// Refresh asks for page 0 with the time of the last load; onPostExecute puts
				// whatever comes back in front of the list.
				pageData = favoriteDao.searchByChannelId("0001", 0, refreashTime);
				if (pageData.getData() != null && !pageData.getData().isEmpty()) {
					// 记录总数
					totalCount = pageData.getTotalCount();
					favorites = (List<Favorite>) pageData.getData();
				}
				// The stamp moves forward even when nothing new came back.
				refreashTime = TimeUtils.getNow();
				return favorites;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Favorite> result) {
			// Empty or null results change nothing, except that a load-more that brings nothing
			// marks the list end, and onRefreshComplete still runs below so the spinner always stops.
			if (loadMore || result != null && !result.isEmpty()) {
				if (loadMore) {// 上拉加载
					// 上拉数据存在追加
					if (result != null && !result.isEmpty()) {
						// favoriteList is the list object LoadDataHandler gave the adapter, so
						// appending to it and notifying is enough to show the new rows.
						favoriteList.addAll(result);
						// 刷新列表
						favoriteListAdapter.notifyDataSetChanged();
					} else {
						pullRefreshListView.end(true);
					}
				} else {// 下拉刷新数据存在则添加到首位
					if (result != null && !result.isEmpty()) {
						favoriteList.addAll(0, result);
						favoriteListAdapter.notifyDataSetChanged();
					}
				}
			}
			pullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * UIHandler
	 */
	private class LoadDataHandler extends Handler {
		FavoriteListAdapter favoriteListAdapter = null;

		public LoadDataHandler(FavoriteListAdapter favoriteListAdapter) {
			this.favoriteListAdapter = favoriteListAdapter;
		}


		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what value 0 is handled, which is the value loadData always obtains its message
			// with.
			switch (msg.what) {
			case 0: // 加载收藏列表
				// null means the first-page query found no favorites, so the list is hidden and
				// the message view is shown.
				if (msg.obj != null) {
					// 数据适配
					favoriteListAdapter.setFavoriteList((List<Favorite>) msg.obj);
					favoriteListAdapter.notifyDataSetChanged();
					pullRefreshListView.setVisibility(View.VISIBLE);
					messageTv.setVisibility(View.GONE);
				} else {
					messageTv.setVisibility(View.VISIBLE);
					pullRefreshListView.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

}
