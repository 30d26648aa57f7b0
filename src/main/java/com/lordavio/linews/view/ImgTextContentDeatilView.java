/*
 * Detail view for one article. setData stores the article and starts a load: it shows a loading
 * dialog, logs the read, and fetches the full article on a worker thread. The handler shows the
 * content web view when the result has an id and non-blank content, and otherwise the retry
 * message; in both cases it dismisses the dialog. Tapping the message repeats the load.
 * setActivity must be called before a successful load, because the handler reports the comment
 * count to that activity.
 */
package com.lordavio.linews.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavio.linews.R;
import com.lordavio.linews.activity.ImgTextContentDeailActivity;
import com.lordavio.linews.dao.ReadInfoDao;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.remote.ApiClientImpl;
import com.lordavio.utils.StringUtils;

public class ImgTextContentDeatilView extends LinearLayout {

	private ImgTextContentWebView contentWebview = null;
	private Article article = null;
	private LoadArticleDeailDataHandler loadHandler = null;
	private ApiClientImpl apiClient = ApiClientImpl.getInstance();
	private LoadingDialog loadingDialog = null;
	private View articleContentView = null;
	private EmptyDataMsgView messageTv = null;
	private ImgTextContentDeailActivity imgTextContentDeailActivity;

	public ImgTextContentDeatilView(Context context) {
		super(context);
		initViews();
	}

	public ImgTextContentDeatilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Both the content and the retry message are added; the handler shows one and hides the
		// other.
		articleContentView = LayoutInflater.from(this.getContext()).inflate(R.layout.imgtextcontent_content, null);
		contentWebview = (ImgTextContentWebView) articleContentView.findViewById(R.id.contentWebview);
		this.addView(articleContentView);

		messageTv = new EmptyDataMsgView(this.getContext());
		messageTv.setMessage("点击屏幕，重新获取内容！");
		messageTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadArticleDeailData();
			}
		});
		this.addView(messageTv);
	}

	public void setData(Article article) {
		this.article = article;
		loadArticleDeailData();
	}

	public Article getArticle() {
		return this.article;
	}

	public void changeFontSize(int fontSizeCode) {
		// Calls the changefont function in the loaded page through a javascript: URL; for example,
		// code 2 runs changefont(2).
		this.contentWebview.loadUrl("javascript:changefont(" + fontSizeCode + ")");
	}

	private void loadArticleDeailData() {
		loadingDialog = new LoadingDialog(this.getContext());
		loadingDialog.show();

		// logRead runs on each load attempt, retries included.
		ReadInfoDao.instance().logRead(article.getId());
		// A fresh handler per load, created on the calling thread, so callers must be on a Looper
		// thread.
		loadHandler = new LoadArticleDeailDataHandler();
		new Thread(new Runnable() {
			public void run() {
				Article articleDetail = apiClient.loadArticleDeatil(article.getId());
				Message message = loadHandler.obtainMessage(0);
				// A result without an id counts as a failure and is sent with a null obj.
				if (StringUtils.isNullOrEmpty(articleDetail.getId())) {
					message.obj = null;
				} else {
					message.obj = articleDetail;
				}
				message.sendToTarget();
			}
		}).start();
	}

	public void destroy() {
		this.contentWebview.destroy();
	}

	private class LoadArticleDeailDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					// The fetched detail replaces the stored article, so getArticle returns it
					// afterwards.
					article = (Article) msg.obj;
					if (StringUtils.isNotBlank(article.getContent())) {
						contentWebview.show(article);
						messageTv.setVisibility(View.GONE);
						articleContentView.setVisibility(View.VISIBLE);
						imgTextContentDeailActivity.updateCommentCount(article);
					} else {
						messageTv.setVisibility(View.VISIBLE);
						articleContentView.setVisibility(View.GONE);
					}
				} else {
					messageTv.setVisibility(View.VISIBLE);
					articleContentView.setVisibility(View.GONE);
				}
				break;
			}
			loadingDialog.dismiss();
		}
	}

	public void setActivity(ImgTextContentDeailActivity imgTextContentDeailActivity) {
		this.imgTextContentDeailActivity = imgTextContentDeailActivity;
	}
}
