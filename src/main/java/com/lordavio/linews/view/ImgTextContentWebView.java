/*
 * Renders one news article in a WebView by filling the assets template newspage.html with the
 * article's sanitized body, escaped text fields and screen-derived sizes, then rewriting its
 * png/jpeg images before loading the result. Each image gets an id, an index and a click handler,
 * and its local cache path is registered with the listener that page scripts reach as "LiNews".
 * Images not yet on disk are downloaded asynchronously, and on success the page's replaceImage
 * function swaps them in. Links clicked inside the page leave this view through an ACTION_VIEW
 * intent.
 */
package com.lordavio.linews.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.listener.OnWebViewListener;
import com.lordavio.linews.model.Article;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.MD5Util;
import com.lordavio.utils.StringUtils;
import com.lordavio.utils.TimeUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 图文新闻内容显示控件
 * 
 */
public class ImgTextContentWebView extends WebView {

	private Config preferenceConfig;//首选项配置对象
	private OnWebViewListener webViewListener;//设置WebView的监听器	
	private LiNewsAppMain appMain;
	public ImgTextContentWebView(Context context) {
		super(context);
		preferenceConfig = null;
		webViewListener = null;
		// The cast requires the context to be an Activity whose Application is LiNewsAppMain,
		// otherwise a ClassCastException is thrown here.
		appMain = (LiNewsAppMain) ((Activity) context).getApplication();

		// The configuration is loaded before initSetting and before any later show call, because
		// both read preferences from it.
		preferenceConfig = PreferenceConfig.getPreferenceConfig(context);
		preferenceConfig.loadConfig();

		initSetting();
	}

	public ImgTextContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferenceConfig = null;
		webViewListener = null;
		appMain = (LiNewsAppMain) ((Activity) context).getApplication();
		preferenceConfig = PreferenceConfig.getPreferenceConfig(context);
		preferenceConfig.loadConfig();
		initSetting();
	}

	public ImgTextContentWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		preferenceConfig = null;
		webViewListener = null;
		appMain = (LiNewsAppMain) ((Activity) context).getApplication();
		preferenceConfig = PreferenceConfig.getPreferenceConfig(context);

		preferenceConfig.loadConfig();
		initSetting();
	}

	/**
	 * 初始化设置
	 */
	private void initSetting() {
		// One listener per view; show appends image paths to it in the same order as the img
		// indices, so a script index maps to the right path.
		webViewListener = new OnWebViewListener(this.getContext());
		
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		
		//支持js脚本
		this.getSettings().setJavaScriptEnabled(true);
		//支持缩放
		this.getSettings().setSupportZoom(true);
		
		this.getSettings().supportMultipleWindows();
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		//不使用缓存
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		
		this.setScrollbarFadingEnabled(true); 
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setBackgroundColor(this.getResources().getColor(R.color.white));
		this.setHorizontalScrollBarEnabled(false); //水平不显示
		this.setVerticalScrollBarEnabled(true); //垂直滚动条可见
		this.setFocusable(false);
        
		

        this.setWebViewClient(new WebViewClient(){ 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                //链接交给系统浏览器打开,不在带有LiNews接口的本控件中加载
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true stops this WebView from loading the URL itself, so only the
                // started activity shows it.
                return true; 
            } 
            
            public void onPageFinished(WebView view, String url) {  
            	 // Network images are blocked after the page finishes only when the word-model
            	 // preference is true; otherwise nothing happens here.
            	 boolean isWordModel = preferenceConfig.getBoolean("pref_word_model", false);
            	 if(isWordModel)
            	 {
            		 super.onPageFinished(view, url);
                     view.getSettings().setBlockNetworkImage(true);
            	 }
            }  
        });       		         		         
        // Template scripts call the listener's exposed methods through the global name LiNews.
        this.addJavascriptInterface(webViewListener, "LiNews");		
       		
	}

	/**
	 * 按下时先滚动一像素再恢复原滚动位置
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The two scrollTo calls leave the final position unchanged; the only effect is the
			// one-pixel intermediate scroll before the event is handled normally.
			int originalScrollY = this.getScrollY();
			this.scrollTo(getScrollX(), getScrollY() + 1);
			this.scrollTo(this.getScrollX(), originalScrollY);
		}

		return super.onTouchEvent(event);
	}
	
	
	public void show(Article article)
	{
		// Defaults to index 1 when the preference is missing; the number is injected as text into
		// the template.
		int fontSizeIndex = preferenceConfig.getInt("pref_font_size", 1);				
		String templet = getFileContent("newspage.html");//读取模板页面文件					
		// The body is cleaned with Jsoup's relaxed whitelist, and the title, origin and summary
		// are entity-escaped, because placeholders are replaced as raw markup. String.replace
		// swaps every occurrence, and if the template could not be read it is "" and nothing
		// changes.
		String html = templet.replace("{{template_content}}", Jsoup.clean(article.getContent(), Whitelist.relaxed()));//文章内容
		html = html.replace("{{font_size_index}}", String.valueOf(fontSizeIndex));//注入当前选定的字体大小下标
		html = html.replace("{{title}}", escapeHtml(article.getTitle()));//文章标题
		html = html.replace("{{origin}}", escapeHtml(article.getOrigin()));
		html = html.replace("{{releaseDate}}", TimeUtils.getShowTimeString(article.getReleaseDate()));
		html = html.replace("{{commentCount}}", article.getCommentCount() + "评论");

		html = html.replace("{{summary}}", escapeHtml(article.getDescription()));//文章摘要
		
		
		TerminalInfo terminalInfo = appMain.getTerminalInfo();
		//图片最大宽度
		html = html.replace("{{img_max_width}}", Integer.valueOf(Double.valueOf(terminalInfo.getScreenWidth() * 0.65).intValue()).toString());		
		html = html.replace("{{webview_width}}", String.valueOf(terminalInfo.getScreenWidth()));
		html = html.replace("{{webview_height}}", String.valueOf(terminalInfo.getScreenHeight()));
				
		//转换
		
		Document doc = Jsoup.parse(html);
		
		//如果摘要为空,则删除div
		if(StringUtils.isNullOrEmpty(article.getDescription()))
		{
			// The template must contain an element with id summaryDiv, or getElementById yields
			// null and this call throws.
			doc.getElementById("summaryDiv").remove();
		}
		
		// The ~= selector matches ".png", ".jpg" or ".jpeg" anywhere in src, ignoring case, so
		// "a.JPG?w=1" is included. Other images are left without ids or click handlers.
		Elements imgElements = doc.select("img[src~=(?i)\\.(png|jpe?g)]");
		
		HttpUtils utils = new HttpUtils(3000);
		
		//再新闻内容页中显示的图片的默认地址
		final String cacheImgPath = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH;
		
		// This counter gives ids img0, img1 and so on, in document order.
		Integer index = 0;//图片索引
		
		for(Element ele : imgElements)
		{				
			String imgUrl = ele.attr("src");
			
			//对每一个图片标签添加class:img用于设置外边框样式
			ele.parent().addClass("image");
			//如果图片的父级标签为p标签,要将其p标签转为div
			if(ele.parent().tagName().equals("p"))
			{
				ele.parent().tagName("div");
			}
			//过滤image掉width,height,style属性
			ele.removeAttr("width");
			ele.removeAttr("height");
			ele.removeAttr("style");
			
			ele.attr("id", "img" + index);//方便js的脚本获取到
			ele.attr("index", index.toString());
			ele.attr("onClick", "imageClicked(this);");//图片添加点击事件
			
			String filePath = cacheImgPath + MD5Util.md5(imgUrl) + imgUrl.substring(imgUrl.lastIndexOf('.'));//图片保存的本地地址								
			//判断该图片文件是否已经缓存到本地
			if(!FileUtils.checkFilePathExists(filePath))
			{									
				// The id and index are captured per image because downloads finish asynchronously,
				// possibly after the page loads and in any order.
				DownloadImageCallBack callBack = new DownloadImageCallBack(this, "img" + index, index);
				// On success the callback uses the path of the file actually returned, not
				// filePath.
				utils.download(imgUrl, filePath, true, true, callBack);
			}
			
			//添加对image对象的图片与本地地址映射集合
			webViewListener.addImage(filePath);
			
			index ++;
		}
		
		String allHtml = doc.html();
		
		// The asset base URL lets relative references in the template resolve against the app's
		// assets.
		loadDataWithBaseURL("file:///android_asset/", allHtml, "text/html",  "utf-8", null);
					
	}
	
	/**
	 * 显示错误页
	 */
	public void showError()
	{
        this.loadUrl("file:///android_asset/error.html");
	}
	
	
	/**
	 * 将文本转为HTML实体形式
	 * @param text - 文本
	 * @return 转换后的文本
	 */
	private static String escapeHtml(String text)
	{
		// A null field becomes an empty string, so its placeholder renders blank. The release date
		// and comment count are inserted without this escaping.
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将文本转为javascript单引号字符串中可用的形式(引号、反斜杠、百分号和控制字符转为unicode转义)
	 * @param text - 文本
	 * @return 转换后的文本
	 */
	private static String escapeJs(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < ' ' || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 读取assets中超文件的内容
	 * @param fileName - 文件名
	 * @return 文件内容
	 */
	private String getFileContent(String fileName)
	{	
		try {
			InputStream inputStream = getResources().getAssets().open(fileName);
			ByteArrayOutputStream outsStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = inputStream.read(buffer, 0, buffer.length);
			// The loop copies 1024-byte chunks until read returns -1 or 0. On an IOException the
			// method returns "".
			while (len > 0) {
				outsStream.write(buffer, 0, len);
				len = inputStream.read(buffer, 0, buffer.length);
			}
			inputStream.close();
			byte[] data = outsStream.toByteArray();
			// All bytes are decoded at once, so multibyte UTF-8 characters split across buffer
			// boundaries stay intact.
			return new String(data, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	/**
	 * 下载图片的回调接口
	 *
	 */
	private class DownloadImageCallBack extends RequestCallBack<File>
	{
		/**
		 * The callback holds the target img id and index for one download, so it can address that
		 * element once the file arrives.
		 */
		private WebView webView;
		private int index;
		private String imgId;
		
		public DownloadImageCallBack(WebView wv, String id, int idx)
		{
			super(id);

			this.imgId = id;
			this.index = idx;
			this.webView = wv;
		}
		
		@Override
		public void onStart() {		
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {			
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			String fileFullName = responseInfo.result.getPath();
			//下载完成后,用javascript脚本实现图片替换
			File imgFile = new File(fileFullName);
			if(imgFile.exists())
			{				
				// The call is made only if the file exists. For imgId "img2" and index 2 it builds
				// javascript:replaceImage('img2','<escaped path>',2); the path is escaped because
				// it sits inside single quotes.
				webView.loadUrl("javascript:replaceImage('"+ this.imgId +"','"+escapeJs(fileFullName)+"'," + this.index + ")");
			}			
		}

		/**
		 * Failures are ignored, so the img keeps its original remote src.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			
		}
		
	}
	
}
