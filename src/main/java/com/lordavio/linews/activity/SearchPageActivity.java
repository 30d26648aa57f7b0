/*
 * Runs a keyword search screen whose worker threads call the API and post their results to a
 * handler on the main thread. Typing shows the word panel and filters the stored history. A search
 * from the button, a history row or a hot word saves the word, shows a loading dialog and fetches
 * the first page; that page replaces the result list and switches the screen to results. Pulling
 * at the list end fetches the next page from the current list size until totalCount is reached.
 * The hot-word grid is filled once, from a request made in onCreate.
 */
package com.lordavio.linews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.adapter.HistoryKeyWordListAdapter;
import com.lordavio.linews.adapter.ImgTextContentListAdapter;
import com.lordavio.linews.dao.HotWordsDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.HotWords;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.linews.utils.UIHelper;
import com.lordavio.linews.view.LoadingDialog;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息搜索: a keyword box, the searched words (history) and the server's hot words, and the
 * full-text search results, paged by pulling from the end.
 */
public class SearchPageActivity extends BaseActivity {
	/**
	 * Message codes that the worker threads post to SearchHandler.
	 */
	private static final int MSG_HOT_WORDS = 0;
	private static final int MSG_RESULT = 1;
	private static final int MSG_MORE = 2;

	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	private HotWordsDao hotWordsDao;
	private EditText keywordEt;
	private LinearLayout wordsLayout;
	private GPullToRefreshListView resultLv;
	private HistoryKeyWordListAdapter historyAdapter;
	private ArrayAdapter<String> hotWordsAdapter;
	private ImgTextContentListAdapter resultAdapter;
	private List<Article> articleList = new ArrayList<Article>();
	/**
	 * Total reported by the last first-page result; paging stops once articleList holds this many
	 * items.
	 */
	private int totalCount = 0;
	/**
	 * Word of the last started search, reused for every following page.
	 */
	private String keyword = null;
	private LoadingDialog loadingDialog;
	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 */
	private final SearchHandler handler = new SearchHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("信息搜索");
		title.getPaint().setFakeBoldText(true);

		ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// APP_NAME is the database name, so the history rows go into the app's database.
		hotWordsDao = new HotWordsDao(DbUtils.create(getApplicationContext(), LiNewsAppMain.APP_NAME));
		keywordEt = (EditText) findViewById(R.id.keywordEt);
		wordsLayout = (LinearLayout) findViewById(R.id.wordsLayout);

		// History: the stored words, narrowed by the adapter's filter as the box is typed in.
		historyAdapter = new HistoryKeyWordListAdapter(this, loadHistory());
		ListView historyLv = (ListView) findViewById(R.id.historyLv);
		historyLv.setAdapter(historyAdapter);
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search((String) historyAdapter.getItem(position));
			}
		});
		keywordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter narrows the adapter's own list, so it starts again from all words.
				historyAdapter.setHistoryKeywords(loadHistory());
				historyAdapter.getFilter().filter(s.toString());
				wordsLayout.setVisibility(View.VISIBLE);
				resultLv.setVisibility(View.GONE);
			}
		});

		// Starts empty; MSG_HOT_WORDS adds the server's words.
		hotWordsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		GridView hotWordsGv = (GridView) findViewById(R.id.hotWordsGv);
		hotWordsGv.setAdapter(hotWordsAdapter);
		hotWordsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(hotWordsAdapter.getItem(position));
			}
		});

		resultLv = (GPullToRefreshListView) findViewById(R.id.resultLv);
		// Only a pull at the end is handled, and it loads the next page rather than refreshing.
		resultLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		resultAdapter = new ImgTextContentListAdapter(this);
		resultAdapter.setArticleList(articleList);
		resultLv.getRefreshableView().setAdapter(resultAdapter);
		resultLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Copied before the thread starts, so the worker never reads fields the handler
				// changes; with 20 of 25 loaded, for example, it asks from index 20.
				final String word = keyword;
				final int startIndex = articleList.size();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage(MSG_MORE);
						// At or past the total no request is made and obj stays null, which
						// MSG_MORE treats as the end.
						if (startIndex < totalCount) {
							message.obj = apiClient.fullTextSearch(null, word, startIndex).getData();
						}
						message.sendToTarget();
					}
				}).start();
			}
		});
		resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh list's own header row.
				openArticle(articleList.get(position - 1));
			}
		});

		Button searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(keywordEt.getText().toString().trim());
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(MSG_HOT_WORDS);
				message.obj = apiClient.loadHotwordsList(0).getData();
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns the words of all stored HotWords rows in the order the dao gives them; a null list
	 * gives an empty one.
	 */
	private List<String> loadHistory() {
		List<String> words = new ArrayList<String>();
		List<HotWords> list = hotWordsDao.getAll();
		if (list != null) {
			for (HotWords hotWords : list) {
				words.add(hotWords.getWord());
			}
		}
		return words;
	}

	private void search(final String word) {
		// Covers both an empty box and an empty tapped word; trimming is left to the callers.
		if (StringUtils.isNullOrEmpty(word)) {
			UIHelper.ToastMessage(getBaseContext(), "请输入搜索关键字！");
			keywordEt.requestFocus();
			return;
		}
		// A tapped hot or history word is put into the box.
		if (!word.equals(keywordEt.getText().toString().trim())) {
			keywordEt.setText(word);
			keywordEt.setSelection(word.length());
		}
		HotWords hotWords = new HotWords();
		hotWords.setWord(word);
		// Every search is stored as history before the request, even one that later finds nothing.
		hotWordsDao.save(hotWords);
		keyword = word;
		// MSG_RESULT dismisses the dialog held here.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = handler.obtainMessage(MSG_RESULT);
				// With no start index this asks for the first page; the whole PageData is posted
				// because its total count is needed.
				message.obj = apiClient.fullTextSearch(null, word, null);
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Opens an article as the news lists do: a topic's article opens the topic, type "1" the
	 * text detail screen, any other type the gallery.
	 */
	private void openArticle(Article article) {
		Intent intent;
		Bundle bundle = new Bundle();
		// A topic id takes precedence over the article's type.
		if (!StringUtils.isNullOrEmpty(article.getSpecialId())) {
			Special special = new Special();
			special.setId(article.getSpecialId());
			special.setName(article.getSpecialName());
			bundle.putSerializable("special", special);
			intent = new Intent(this, SpecialActivity.class);
		} else {
			bundle.putSerializable("article", article);
			intent = new Intent(this, "1".equals(article.getType())
					? ImgTextContentDeailActivity.class : ImgContentDeailActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread and is the only place that changes articleList and totalCount.
	 */
	private class SearchHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HOT_WORDS:
				List<HotWords> hotWordsList = (List<HotWords>) msg.obj;
				if (hotWordsList != null) {
					for (HotWords hotWords : hotWordsList) {
						hotWordsAdapter.add(hotWords.getWord());
					}
				}
				break;
			case MSG_RESULT:
				loadingDialog.dismiss();
				PageData pageData = (PageData) msg.obj;
				totalCount = pageData.getTotalCount();
				// The first page replaces any earlier results rather than adding to them.
				articleList.clear();
				if (pageData.getData() != null) {
					articleList.addAll(pageData.getData());
				}
				resultAdapter.notifyDataSetChanged();
				// Passes true once every item is here, for example 8 of a total of 8, or an empty
				// result with a total of 0.
				resultLv.end(articleList.size() >= totalCount);
				wordsLayout.setVisibility(View.GONE);
				resultLv.setVisibility(View.VISIBLE);
				if (articleList.isEmpty()) {
					UIHelper.ToastMessage(getBaseContext(), "没有找到相关的信息！");
				}
				break;
			case MSG_MORE:
				List<Article> more = (List<Article>) msg.obj;
				if (more != null && !more.isEmpty()) {
					articleList.addAll(more);
					resultAdapter.notifyDataSetChanged();
				}
				// An empty or missing page also ends paging, so a shorter result than the total
				// does not keep asking; with a total of 25, 20 loaded and 5 more arriving, 25 >=
				// 25 ends it.
				if (more == null || more.isEmpty() || articleList.size() >= totalCount) {
					resultLv.end(true);
				}
				// Called in every case so that the pull indicator resets, even when nothing was
				// added.
				resultLv.onRefreshComplete();
				break;
			}
		}
	}
}
