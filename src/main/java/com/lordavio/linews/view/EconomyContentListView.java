/*
 * Shows one news channel as a pull-to-refresh article list, with a top-article header and, when
 * showStock is set, a header row of three stock figures. Network calls through ApiClientImpl run
 * on short-lived worker threads. Each thread posts its result to LoadDataHandler as a message
 * tagged with a MSG_WHAT_* code, and the handler updates the views, the shared articleList and the
 * adapter. initData does the first load and leaves the state that later pulls read: totalCount,
 * refreashTime, topNewsRefreashTime and topArticleList. A pull from the start fetches newer
 * articles and puts them first; a pull from the end appends the page that starts at
 * articleList.size().
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppMain;
import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.activity.ImgContentDeailActivity;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.activity.SpecialActivity;
import com.lordavio.linews.adapter.EconomyContentListAdapter;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.ArticleSearchCondition;
import com.lordavio.linews.model.Channel;
import com.lordavio.linews.model.PageData;
import com.lordavio.linews.model.Special;
import com.lordavio.linews.model.StockInfo;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.StringUtils;
import com.lordavio.view.pulltorefresh.GPullToRefreshListView;
import com.lordavio.view.pulltorefresh.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EconomyContentListView extends LinearLayout {
    private static final String TAG = "EconomyContentListView";
    /**
     * Message codes for LoadDataHandler: initData posts TOP, STOCK and LIST; a pull from the start
     * posts STOCK and GET_NEW; a pull from the end posts GET_MORE.
     */
    private static final int MSG_WHAT_TOP = 0;
    private static final int MSG_WHAT_LIST = 1;
    private static final int MSG_WHAT_GET_MORE = 2;
    private static final int MSG_WHAT_GET_NEW = 3;
    private static final int MSG_WHAT_STOCK = 4;

    /**
     * Loaded in onResume and initData; the handler reads the pref_word_model flag from it when
     * showing a top article.
     */
    private Config preferenceConfig = null;
    private Channel channel = null;
    private ApiClientImpl apiClient = ApiClientImpl.getInstance();
    private GPullToRefreshListView pullRefreshListView = null;
    /**
     * After MSG_WHAT_LIST this is the same list object the adapter holds, and its size is the
     * start index for the next page.
     */
    private List<Article> articleList = new ArrayList<Article>();
    /**
     * Filled by the initData thread. The top header's click opens its element 0, and
     * MSG_WHAT_GET_NEW refills it in place with the newest top article.
     */
    private List<Article> topArticleList = null;
    private View topArticleView = null; // topnews view
    private View stockInfoView = null; // stockinfo view

    private EconomyContentListAdapter articleListAdapter = null;
    /**
     * Release date of element 0 of the latest list page; a pull from the start sends it as the
     * start time.
     */
    private Date refreashTime = null;
    /**
     * Release date of the latest top article; sent as the start time of the top query on a pull
     * from the start.
     */
    private Date topNewsRefreashTime = null;
    /**
     * Total article count reported with the list page; a pull from the end asks for more only
     * while articleList is shorter than this.
     */
    private int totalCount = 0;
    /**
     * Value of pref_region_id, default "-1"; queries send it only for the channel whose id is
     * "000101".
     */
    private String regionId = null;
    private LoadingDialog loadingDialog;
    private BitmapUtils bitmapUtils = null;
    private LoadDataHandler loadHandler = null;
    /**
     * Read during initViews, so the three-argument constructor assigns it first. It adds the stock
     * header, shifts row positions by one and turns on the stock fetches.
     */
    private boolean showStock = false;

    private ExtBitmapLoadCallBack bitmapLoadCallBack = new ExtBitmapLoadCallBack();

    /**
     * Crops each loaded top image to the full screen width at a 3:1 ratio before it is shown.
     */
    class ExtBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            DisplayMetrics dm = EconomyContentListView.this.getResources().getDisplayMetrics();
            // Example: a 1080-pixel-wide screen gives 1080 * 1 / 3 = 360 pixels; integer division
            // drops any remainder.
            int specialTitleImgHeight = dm.widthPixels * 1 / 3; // 3:1

            // ThumbnailUtils.extractThumbnail scales the bitmap to cover the target size and
            // center-crops whatever is left over.
            bitmap  = ThumbnailUtils.extractThumbnail(bitmap, dm.widthPixels, specialTitleImgHeight);
            container.setImageBitmap(bitmap);
        }
        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }
    }

    /**
     * The handler is created after initViews, on the constructing thread, so its messages are
     * handled on that thread's Looper.
     */
    public EconomyContentListView(Context context) {
        super(context);
        this.initViews(context, null);
        loadHandler = new LoadDataHandler();
    }

    /**
     * channel and showStock are set before initViews, because initViews decides from showStock
     * whether to add the stock header.
     */
    public EconomyContentListView(Context context, Channel channel, boolean showStock) {
        super(context);
        this.channel = channel;
        this.showStock = showStock;
        this.initViews(context, null);
        loadHandler = new LoadDataHandler();
    }

    /**
     * Rereads preferences so that a changed region is used by the next fetch; the region id is
     * read only here and in initData.
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume, channel=" + channel.getTitle());
        preferenceConfig = PreferenceConfig.getPreferenceConfig(this.getContext());
        preferenceConfig.loadConfig();
        regionId = preferenceConfig.getString("pref_region_id", "-1");
    }

    /**
     * Builds the view tree once: the image loader, the pull-to-refresh list with its refresh and
     * row-click listeners, and the header views, all added before the adapter is set.
     */
    private void initViews(final Context context, AttributeSet attrs) {
        bitmapUtils = new BitmapUtils(context, LiNewsAppMain.DEFAULT_IMG_CACHE_PATH);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_title_img);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_title_img);
        // RGB_565 uses 2 bytes per pixel instead of 4, and decoding is capped at 200 by 200
        // pixels; the load callback then scales the result to the screen width.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(200, 200);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        articleListAdapter = new EconomyContentListAdapter(this.getContext());
        pullRefreshListView = (GPullToRefreshListView) inflater.inflate(R.layout.pull_refresh_list_view, null);
        // BOTH allows pulling from the start for new content and from the end for the next page;
        // onRefresh tells them apart through getCurrentMode.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        pullRefreshListView.setLayoutParams(params);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formatted time of this pull; it is shown as the last-updated label only on a
                // pull from the start.
                String label = DateUtils.formatDateTime(
                AppMain.instance().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);

                String mode = pullRefreshListView.getCurrentMode().toString();
                LogUtil.d(TAG, "getCurrentMode" + mode);

                // Do work to refresh the list here.
                if (pullRefreshListView.getCurrentMode().equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // 下拉刷新
                    new Thread(new Runnable() {
                        // Runs off the UI thread and touches views only through messages to
                        // loadHandler.
                        public void run() {
                            Message msg = null;
                            Bundle bundle = null;

                            // The stock message is posted before GET_NEW. A null or empty result
                            // leaves obj null, and the handler then hides the stock row.
                            if (showStock) {
                                msg = loadHandler.obtainMessage(MSG_WHAT_STOCK);
                                List<StockInfo> stockInfoList = apiClient.getStockInfo();

                                msg = loadHandler.obtainMessage(MSG_WHAT_STOCK);
                                if (stockInfoList != null && !stockInfoList.isEmpty()) {
                                    msg.obj = stockInfoList;
                                }
                                msg.sendToTarget();
                            }

                            // A single GET_NEW message carries both the new list page and the top
                            // articles in its Bundle.
                            msg = loadHandler.obtainMessage(MSG_WHAT_GET_NEW);
                            bundle = new Bundle();

                            // 循环列表
                            ArticleSearchCondition searchCondition = new ArticleSearchCondition();
                            searchCondition.setChannelId(channel.getId());
                            // A null start index with the previous refreashTime as start time asks
                            // for articles from that time on, not for a page by index.
                            searchCondition.setStartIndex(null);
                            searchCondition.setStartTime(refreashTime);
                            // search regionId
                            if ("000101".equals(channel.getId())) {
                                // The region filter is added only for the channel whose id is
                                // "000101"; every other query in this class follows the same rule.
                                searchCondition.setRegionId(regionId);
                            }
                            PageData<Article> pageData = apiClient.loadArticleList(
                            searchCondition);
                            // A non-empty page advances totalCount and refreashTime. Example: if
                            // element 0 was released at 10:05, the next pull from the start sends
                            // 10:05.
                            if (!pageData.getData().isEmpty()) {
                                totalCount = pageData.getTotalCount();
                                Article lastArticle = pageData.getData().get(0);
                                refreashTime = lastArticle.getReleaseDate();
                                // listData is put in the bundle only when the page is non-empty;
                                // the handler checks containsKey and adds nothing when it is
                                // absent.
                                bundle.putSerializable("listData", (Serializable) pageData.getData());
                            }

                            // 头条
                            ArticleSearchCondition topSearchCondition = new ArticleSearchCondition();
                            topSearchCondition.setChannelId(channel.getId());
                            topSearchCondition.setStartTime(topNewsRefreashTime);
                            // search regionId
                            if ("000101".equals(channel.getId())) {
                                topSearchCondition.setRegionId(regionId);
                            }
                            // topData goes into the bundle even when empty; the handler updates
                            // the header only when the list has an element.
                            List<Article> topData = apiClient.loadTopArticleList(topSearchCondition);
                            if (!topData.isEmpty()) {
                                Article topArticle = topData.get(0);
                                topNewsRefreashTime = topArticle.getReleaseDate();
                            }
                            bundle.putSerializable("topData", (Serializable) topData);

                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                    }).start();
                } else {
                    // 上拉刷新
                    new Thread(new Runnable() {
                        public void run() {
                            // The next page starts right after what is shown. Example: with 20
                            // loaded and totalCount 35 it asks from index 20. Once 35 are loaded,
                            // 35 < 35 fails, obj stays null and the handler ends the list.
                            Integer startIndex = articleList == null ? 0 : articleList.size();
                            Message msg = loadHandler.obtainMessage(MSG_WHAT_GET_MORE);
                            if (startIndex < totalCount) {
                                ArticleSearchCondition searchCondition = new ArticleSearchCondition();
                                searchCondition.setChannelId(channel.getId());
                                searchCondition.setStartIndex(startIndex);
                                searchCondition.setStartTime(null);

                                // search regionId
                                if ("000101".equals(channel.getId())) {
                                    searchCondition.setRegionId(regionId);
                                }

                                PageData<Article> pageData = apiClient.loadArticleList(
                                searchCondition);
                                // The page's list goes into obj unchecked; the handler treats a
                                // null list and an empty one alike.
                                msg.obj = pageData.getData();
                            }
                            // Sent in both cases, so the handler always calls onRefreshComplete
                            // and the pull indicator stops.
                            msg.sendToTarget();
                        }
                    }).start();
                }
            }
        });

        ListView articleListListView = pullRefreshListView.getRefreshableView();
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = null;
                if (showStock) {
                    // Positions include leading rows: the first article comes after 3 of them with
                    // the stock header and 2 without. Example: with showStock, position 3 maps to
                    // articleList index 0.
                    article = articleList.get(position - 3);
                } else {
                    article = articleList.get(position - 2);
                }
                LogUtil.d(TAG, view.toString());

                // An article with a special id opens the special page whatever its type. Otherwise
                // type "1" opens the image-text detail, and any other type opens the image detail.
                if (! StringUtils.isNullOrEmpty(article.getSpecialId())) {
                    Intent intent = new Intent(context, SpecialActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the id and the name are copied from the article into the Special passed
                    // to SpecialActivity.
                    Special special = new Special();
                    special.setId(article.getSpecialId());
                    special.setName(article.getSpecialName());
                    bundle.putSerializable("special", special);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    // Recolors the tapped row to text_color4. A row may have no summary view, so
                    // the summary is recolored only when it is found.
                    TextView articleTitleTxt = (TextView) view.findViewById(R.id.article_item_title);
                    TextView articleSummaryTxt = (TextView) view.findViewById(R.id.article_item_summary);
                    articleTitleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
                    if (articleSummaryTxt != null) {
                        articleSummaryTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
                    }
                } else if ("1".equals(article.getType())) {
                    // The Article itself goes into the extras as a Serializable under "article".
                    Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", article);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    TextView articleTitleTxt = (TextView) view.findViewById(R.id.article_item_title);
                    TextView articleSummaryTxt = (TextView) view.findViewById(R.id.article_item_summary);
                    articleTitleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
                    if (articleSummaryTxt != null) {
                        articleSummaryTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
                    }
                } else {
                    Intent intent = new Intent(context, ImgContentDeailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", article);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                    // This branch recolors only the title.
                    TextView articleTitleTxt = (TextView) view.findViewById(R.id.article_item_title);
                    articleTitleTxt.setTextColor(context.getResources().getColor(R.color.text_color4));
                }
            }
        });
        topArticleView = inflater.inflate(R.layout.top_imgtextcontent, null);
        // Opens the first top article, using topArticleList as filled by initData or refilled by
        // GET_NEW.
        topArticleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImgTextContentDeailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("article", topArticleList.get(0));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        articleListListView.setDivider(this.getResources().getDrawable(R.drawable.split_line));
        // The top-article header is added first, so it sits above the stock header.
        articleListListView.addHeaderView(topArticleView);
        if (showStock) {
            // stockInfo
            stockInfoView = inflater.inflate(R.layout.stock_info, null);
            // Tapping the stock header opens a fixed web page through ACTION_VIEW, in whatever app
            // handles it.
            stockInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://finance.sina.cn/?vt=3";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });
            articleListListView.setDivider(this.getResources().getDrawable(R.drawable.split_line));
            articleListListView.addHeaderView(stockInfoView);
        }
        articleListListView.setAdapter(articleListAdapter);
        this.addView(pullRefreshListView);
    }

    /**
     * Does the full first load. It shows a loading dialog and rereads the region, then one worker
     * thread fetches the top articles, the stocks when showStock is set, and the first list page.
     * It posts TOP, STOCK and LIST in that order, and the dialog is dismissed only when LIST is
     * handled.
     */
    public void initData() {
        LogUtil.d(TAG, "initData, channel=" + channel.getTitle());
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        preferenceConfig = PreferenceConfig.getPreferenceConfig(this.getContext());
        preferenceConfig.loadConfig();
        regionId = preferenceConfig.getString("pref_region_id", "-1");

        // 初始化数据
        new Thread(new Runnable() {
            public void run() {
                ArticleSearchCondition articleSearchCondition = new ArticleSearchCondition();
                articleSearchCondition.setChannelId(channel.getId());
                // search regionId
                if ("000101".equals(channel.getId())) {
                    articleSearchCondition.setRegionId(regionId);
                }

                // The fetched list replaces topArticleList even when null or empty; the message
                // then carries no article and the handler hides the top header.
                topArticleList = apiClient.loadTopArticleList(
                articleSearchCondition);
                Message topMsg = loadHandler.obtainMessage(MSG_WHAT_TOP);

                if (topArticleList != null && !topArticleList.isEmpty()) {
                    // Only element 0 is shown, and its release date is the start time for the next
                    // pull from the start.
                    topMsg.obj = topArticleList.get(0);
                    // 刷新时间
                    topNewsRefreashTime = topArticleList.get(0).getReleaseDate();
                }
                topMsg.sendToTarget();

                if (showStock) {
                    List<StockInfo> stockInfoList = apiClient.getStockInfo();
                    Message msg = loadHandler.obtainMessage(MSG_WHAT_STOCK);

                    if (stockInfoList != null && !stockInfoList.isEmpty()) {
                        msg.obj = stockInfoList;
                    }
                    msg.sendToTarget();
                }

                // 列表
                ArticleSearchCondition searchCondition = new ArticleSearchCondition();
                // A null start index and a null start time ask for the first page.
                searchCondition.setChannelId(channel.getId());
                searchCondition.setStartIndex(null);
                searchCondition.setStartTime(null);
                // search regionId
                if ("000101".equals(channel.getId())) {
                    searchCondition.setRegionId(regionId);
                }
                PageData<Article> pageData = apiClient.loadArticleList(
                searchCondition);
                // totalCount is taken from every first load, including an empty one, so a reload
                // can reset it to 0 and stop paging.
                totalCount = pageData.getTotalCount();
                Message msg = loadHandler.obtainMessage(MSG_WHAT_LIST);
                // On a non-empty page, the list is marked ended when totalCount is 10 or less:
                // totalCount 8 gives end(true) and 35 gives end(false).
                if (!pageData.getData().isEmpty()) {
                    Article lastArticle = pageData.getData().get(0);
                    // 刷新时间
                    refreashTime = lastArticle.getReleaseDate();
                    // 判断是否已经没有了
                    // This call is made from the worker thread, not the main thread; a longer
                    // list clears an earlier end.
                    pullRefreshListView.end(10 >= totalCount);
                }
                // The fetched list, even an empty one, replaces articleList in MSG_WHAT_LIST; the
                // same object is given to the adapter, so later addAll calls on articleList change
                // what the adapter shows.
                msg.obj = pageData.getData();
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Reloads from scratch through initData. The list is replaced, not merged, and a new loading
     * dialog is shown.
     */
    public void loadNewContent() {
        LogUtil.d(TAG, "loadNewContent, channel=" + channel.getTitle());
        this.initData();
    }

    /**
     * Runs on the Looper of the thread that built the view, so every view and articleList change
     * made from here happens on that one thread.
     */
    private class LoadDataHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Boolean isWordModle;

            List<Article> artList = null;
            switch (msg.what) {
            case MSG_WHAT_TOP:
                // In word mode the top image is hidden instead of loaded; the title is still
                // shown.
                isWordModle = preferenceConfig.getBoolean("pref_word_model", Boolean.valueOf(false));
                if (msg.obj != null) {
                    Article article = (Article) msg.obj;
                    ImageView imgView = (ImageView) topArticleView.findViewById(R.id.topNewsImg);

                    imgView.setTag(article.getTopImage());
                    if (! isWordModle) {
                        imgView.setVisibility(View.VISIBLE);
                        bitmapUtils.display(imgView, article.getTopImage(), bitmapLoadCallBack);
                    } else {
                        imgView.setVisibility(View.GONE);
                    }

                    TextView titleView = (TextView) topArticleView.findViewById(R.id.topNewsTitle);
                    titleView.setText(article.getTitle());
                    topArticleView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                } else {
                    topArticleView.findViewById(R.id.layout).setVisibility(View.GONE);
                }
                break;
            case MSG_WHAT_LIST:
                // Swapped here on the UI thread, where row taps and added pages read articleList.
                articleList = (List<Article>) msg.obj;
                // From here on the adapter and articleList share one list, so GET_MORE and GET_NEW
                // need only notifyDataSetChanged after changing it.
                articleListAdapter.setArticleList(articleList);
                articleListAdapter.notifyDataSetChanged();
                // Closes the dialog opened by initData; LIST is the last message of the first
                // load.
                loadingDialog.dismiss();
                break;
            case MSG_WHAT_GET_MORE:
                artList = (List<Article>) msg.obj;
                // A null or empty page calls end(true), marking the list as ended instead of
                // appending.
                if (artList != null && !artList.isEmpty()) {
                    articleList.addAll(artList);
                    articleListAdapter.notifyDataSetChanged();
                } else {
                    pullRefreshListView.end(true);
                }
                // Called in every case to close the pull indicator.
                pullRefreshListView.onRefreshComplete();
                break;
            case MSG_WHAT_GET_NEW:
                isWordModle = preferenceConfig.getBoolean("pref_word_model", Boolean.valueOf(false));
                Bundle data = msg.getData();
                // 头条
                artList = (List<Article>) data.getSerializable("topData");
                // Only the first top article is kept. topArticleList is refilled in place, so the
                // header's click listener opens the new article.
                if (!artList.isEmpty()) {
                    Article article = artList.get(0);
                    topArticleList.clear();
                    topArticleList.add(article);
                    ImageView imgView = (ImageView) topArticleView.findViewById(R.id.topNewsImg);
                    imgView.setTag(article.getTopImage());
                    if (! isWordModle) {
                        imgView.setVisibility(View.VISIBLE);
                        bitmapUtils.display(imgView, article.getTopImage(), bitmapLoadCallBack);
                    } else {
                        imgView.setVisibility(View.GONE);
                    }

                    TextView titleView = (TextView) topArticleView.findViewById(R.id.topNewsTitle);
                    titleView.setText(article.getTitle());
                    topArticleView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                }
                // 列表
                artList = null;
                // listData is present only for a non-empty page, so a pull with nothing new leaves
                // the list as it is.
                if (data.containsKey("listData")) {
                    artList = (List<Article>) data.getSerializable("listData");
                }
                if (artList != null && !artList.isEmpty()) {
                    // New articles go in at index 0, above those already shown, in the order the
                    // page gave them.
                    articleList.addAll(0, artList);
                    articleListAdapter.notifyDataSetChanged();
                }
                pullRefreshListView.onRefreshComplete();
                break;
            case MSG_WHAT_STOCK:
                // A null obj means the fetch returned null or an empty list, and the stock row is
                // hidden.
                if (msg.obj != null) {
                    List<StockInfo> stockInfoList = (List<StockInfo>)msg.obj;
                    // The three fixed slots need three entries; with fewer, the row is hidden and
                    // no slot is filled.
                    if (stockInfoList.size() < 3) {
                        stockInfoView.findViewById(R.id.stockInfoLayout).setVisibility(View.GONE);
                        break;
                    }

                    StockInfo stockInfo1 = stockInfoList.get(0);
                    // A rate above 0 puts "+" before the price and the rate and colors the slot
                    // DarkRed. Zero or below gets DarkGreen and no prefix, and String.valueOf
                    // supplies any minus sign. Example: rate 1.25 shows "+1.25%" and rate -0.8
                    // shows "-0.8%".
                    float rate1 = stockInfo1.getRate();
                    TextView stockNameTxt = (TextView)stockInfoView.findViewById(R.id.stock1Name);
                    stockNameTxt.setText(stockInfo1.getStockName());
                    TextView stockPointTxt = (TextView)stockInfoView.findViewById(R.id.stock1Point);
                    stockPointTxt.setText(String.valueOf(stockInfo1.getCurrentPoint()));
                    TextView stockPriceTxt = (TextView)stockInfoView.findViewById(R.id.stock1Price);
                    stockPriceTxt.setText(new StringBuilder(String.valueOf(rate1 > 0 ? "+" : "")).append(String.valueOf(stockInfo1.getCurrentPrice())).toString());
                    TextView stockRateTxt = (TextView)stockInfoView.findViewById(R.id.stock1Rate);
                    stockRateTxt.setText(new StringBuilder(String.valueOf(rate1 > 0 ? "+" : "")).append(String.valueOf(stockInfo1.getRate())).append("%").toString());
                    if (stockInfo1.getRate() > 0) {
                        stockNameTxt.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPointTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPriceTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockRateTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                    } else {
                        stockNameTxt.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPointTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPriceTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockRateTxt.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                    }

                    // The second slot follows the same rules as the first.
                    StockInfo stockInfo2 = stockInfoList.get(1);
                    float rate2 = stockInfo2.getRate();
                    TextView stockNameTxt2 = (TextView)stockInfoView.findViewById(R.id.stock2Name);
                    stockNameTxt2.setText(stockInfo2.getStockName());
                    TextView stockPointTxt2 = (TextView)stockInfoView.findViewById(R.id.stock2Point);
                    stockPointTxt2.setText(String.valueOf(stockInfo2.getCurrentPoint()));
                    TextView stockPriceTxt2 = (TextView)stockInfoView.findViewById(R.id.stock2Price);
                    stockPriceTxt2.setText(new StringBuilder(String.valueOf(rate2 > 0 ? "+" : "")).append(String.valueOf(stockInfo2.getCurrentPrice())).toString());
                    TextView stockRateTxt2 = (TextView)stockInfoView.findViewById(R.id.stock2Rate);
                    stockRateTxt2.setText(new StringBuilder(String.valueOf(rate2 > 0 ? "+" : "")).append(String.valueOf(stockInfo2.getRate())).append("%").toString());
                    if (stockInfo2.getRate() > 0) {
                        stockNameTxt2.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPointTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPriceTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockRateTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                    } else {
                        stockNameTxt2.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPointTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPriceTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockRateTxt2.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                    }

                    // The third slot follows the same rules, with the color test made on rate3.
                    StockInfo stockInfo3 = stockInfoList.get(2);
                    float rate3 = stockInfo3.getRate();
                    TextView stockNameTxt3 = (TextView)stockInfoView.findViewById(R.id.stock3Name);
                    stockNameTxt3.setText(stockInfo3.getStockName());
                    TextView stockPointTxt3 = (TextView)stockInfoView.findViewById(R.id.stock3Point);
                    stockPointTxt3.setText(String.valueOf(stockInfo3.getCurrentPoint()));
                    TextView stockPriceTxt3 = (TextView)stockInfoView.findViewById(R.id.stock3Price);
                    stockPriceTxt3.setText(new StringBuilder(String.valueOf(rate3 > 0 ? "+" : "")).append(String.valueOf(stockInfo3.getCurrentPrice())).toString());
                    TextView stockRateTxt3 = (TextView)stockInfoView.findViewById(R.id.stock3Rate);
                    stockRateTxt3.setText(new StringBuilder(String.valueOf(rate3 > 0 ? "+" : "")).append(String.valueOf(stockInfo3.getRate())).append("%").toString());
                    if (rate3 > 0) {
                        stockNameTxt3.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPointTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockPriceTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                        stockRateTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkRed));
                    } else {
                        stockNameTxt3.setBackgroundColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPointTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockPriceTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                        stockRateTxt3.setTextColor(EconomyContentListView.this.getResources().getColor(R.color.DarkGreen));
                    }

                    // The row is made visible only after all three slots are filled.
                    stockInfoView.findViewById(R.id.stockInfoLayout).setVisibility(View.VISIBLE);
                } else {
                    stockInfoView.findViewById(R.id.stockInfoLayout).setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }

        }
    }
}
