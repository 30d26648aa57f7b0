/*
 * Renders one Region, passed as the "region" extra, in a WebView built from the regionDetail.html
 * asset. The template's placeholders are filled with cleaned detail HTML, the escaped name and
 * description, coordinates, font size and screen sizes. Jsoup then reshapes each png or jpg image
 * and tags it with an id and an index. Images missing from the local cache are downloaded, and
 * DownloadImageCallBack calls the page's replaceImage script as each one finishes. Every cache
 * path is also registered with the listener exposed to scripts as "LiNews", and the page is loaded
 * only after all images are tagged.
 */
package com.lordavio.linews.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordavio.config.Config;
import com.lordavio.config.PreferenceConfig;
import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.R;
import com.lordavio.linews.listener.OnWebViewListener;
import com.lordavio.linews.model.Region;
import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.utils.FileUtils;
import com.lordavio.utils.MD5Util;
import com.lordavio.utils.StringUtils;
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
 * 行政区域详情页面
 */
public class RegionDetailActivity extends BaseActivity {
	/**
	 * 配置Service
	 */
	private Config preferenceConfig = null;

	/**
	 * 行政区域
	 */
	private Region region = null;

	/**
	 * WebView 容器
	 */
	private WebView webView = null;

	private LiNewsAppMain appMain = null;

	/**
	 * Webview事件监听
	 */
	private OnWebViewListener webViewListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_region_detail);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		final TextView title = (TextView) findViewById(R.id.title_text);
		// The extra must be present; the region's name, detail, description and coordinates all
		// feed the template below.
		region = (Region) getIntent().getExtras().getSerializable("region");
		title.setText(region.getName());
		// 标题字体为粗体
		title.getPaint().setFakeBoldText(true);

		appMain = (LiNewsAppMain) getApplication();
		// 初始化配置中心
		preferenceConfig = PreferenceConfig.getPreferenceConfig(getApplication());
		preferenceConfig.loadConfig();
		
		// 返回事件
		final ImageButton gobackBtn = (ImageButton) findViewById(R.id.gobackBtn);
		gobackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionDetailActivity.this.onBackPressed();
			}

		});


		webView = (WebView) findViewById(R.id.webView);
		// This listener is exposed to the page as LiNews and also collects the local image paths
		// gathered in the loop below.
		webViewListener = new OnWebViewListener(this);

		// 设置字符集
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 支持JavaScript
		webView.getSettings().setJavaScriptEnabled(Boolean.TRUE);
		// 支持DOM
		webView.getSettings().setDomStorageEnabled(true);
		// js接口注入
		webView.addJavascriptInterface(webViewListener, "LiNews");

		// 获取字体大小
		final int fontSizeIndex = preferenceConfig.getInt("pref_font_size", 1);

		// 从assets显示本地内容
		String templet = getFileContent("regionDetail.html");
		// 替换文章内容
		templet = templet.replace("{{template_content}}",
				region.getDetailContent() != null ? Jsoup.clean(region.getDetailContent(), Whitelist.relaxed()) : "");

		// 设置字体大小等级
		templet = templet.replace("{{font_size_index}}", String.valueOf(fontSizeIndex));
		// 设置行政区域名称
		templet = templet.replace("{{regionName}}", escapeHtml(region.getName()));
		// 设置行政区域描述
		templet = templet.replace("{{summary}}", escapeHtml(region.getDescription()));
		// 设置纬度
		templet = templet.replace("{{latitude}}", String.valueOf(region.getLatitude()));
		// 设置经度
		templet = templet.replace("{{longitude}}", String.valueOf(region.getLongitude()));

		// img_max_width below is 65% of the screen width, truncated; a 720-pixel-wide screen gives
		// 468.
		final TerminalInfo terminalInfo = appMain.getTerminalInfo();
		// 设置缩略图宽度,取手机宽度的65%作为缩略图的宽度
		templet = templet.replace("{{img_max_width}}", Integer.valueOf(Double.valueOf(terminalInfo.getScreenWidth() * 0.65).intValue())
				.toString());
		// 设置WebView内容宽度
		templet = templet.replace("{{webview_width}}", String.valueOf(terminalInfo.getScreenWidth()));
		
		templet = templet.replace("{{webview_height}}", String.valueOf(terminalInfo.getScreenHeight()));

		// Parsed only after the string replacements, so the placeholders are already filled when
		// elements are edited.
		final Document document = Jsoup.parse(templet);
		// 判断概要是否为空
		if (StringUtils.isNullOrEmpty(region.getDescription())) {
			// 删除主题上方概要div
			document.getElementById("summaryDiv").remove();
		}
		// Case-insensitive match of .png, .jpg or .jpeg anywhere in src, so "a.JPG" is included.
		// Every match therefore contains a dot, which the cache name's extension substring relies
		// on.
		final Elements imgElements = document.select("img[src~=(?i)\\.(png|jpe?g)]");
		// 设置超时时间3000ms
		final HttpUtils httpUtils = new HttpUtils(3000);
		Integer imgIndex = 0;
		final String imgPath = LiNewsAppMain.DEFAULT_IMG_CACHE_PATH;
		for (Element element : imgElements) {
			final String url = element.attr("src");
			// 给图片父元素增加图片样式
			element.parent().addClass("image");
			// div无法嵌套在p内部,若发现p标签,转为div
			if (element.parent().tagName().equals("p")) {
				element.parent().tagName("div");
			}
			// 移除图片原始width属性
			element.removeAttr("width");
			// 移除图片原始height属性
			element.removeAttr("height");
			// 移除图片原始style
			element.removeAttr("style");
			// 给图片赋ID值
			element.attr("id", ("img" + imgIndex));
			// 添加索引
			element.attr("index", imgIndex.toString());
			// 添加图片点击事件
			element.attr("onClick", "imageClicked(this);");
			// 根据图片URL地址生成本地缓存路径
			String fileFullName = imgPath + MD5Util.md5(url) + url.substring(url.lastIndexOf('.'));
			// 判断图片是否下载好,若没下载,先下载,下载完成后替换页面中的图片
			if (!FileUtils.checkFilePathExists(fileFullName)) {
				// Only uncached images are downloaded. Each callback carries the same "img"+index
				// id and index that were set on the element, so replaceImage can find it.
				DownloadImageCallBack dCallBack = new DownloadImageCallBack(RegionDetailActivity.this, "img" + imgIndex, imgIndex);
				// 图片下载
				httpUtils.download(url, fileFullName, true, true, dCallBack);
			}
			// 记录本地图片路径
			webViewListener.addImage(fileFullName);
			// The index advances for every image, cached or not, which keeps the "index"
			// attributes and the paths added to the listener in the same order: the third image is
			// img2 and the third path.
			imgIndex++;
		}
		
		String html = document.html();
		// The asset base URL lets relative references in the template resolve to files under
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

	}


	/**
	 * 将纯文本转义为HTML文本
	 */
	private static String escapeHtml(String text) {
		// A null name or description becomes an empty string, so the placeholder is still removed.
		if (text == null) {
			return "";
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again; "<a&b>" becomes "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * 从assets获取文件内容
	 */
	private String getFileContent(String fileName) {
		// On an IOException the template is an empty string and every replace does nothing.
		InputStream in = null;

		try {
			in = getResources().getAssets().open(fileName);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Reads 1024-byte chunks until read stops returning a positive count, then decodes the
			// whole buffer at once as UTF-8, so multi-byte characters split across chunks stay
			// intact.
			while ((len = in.read(buffer, 0, buffer.length)) > 0) {
				outStream.write(buffer, 0, len);
			}
			return new String(outStream.toByteArray(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步下载图片
	 */
	private class DownloadImageCallBack extends RequestCallBack<File> {
		/**
		 * 后台获取资源索引
		 */
		private int index;

		/**
		 * 图片组件
		 */
		private String imgId;

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<File> fileInfo) {

			String fileFullName = fileInfo.result.getPath();
			File file = new File(fileFullName);
			// The script runs only when the downloaded file exists; on failure nothing happens and
			// the element keeps its remote src.
			if (file.exists()) {
				// 添加到Webview对象
				webView.loadUrl("javascript:replaceImage('" + imgId + "','" + fileFullName + "'," + index + ")");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}

		/**
		 * imgId and index match the attributes given to the element in onCreate.
		 */
		public DownloadImageCallBack(Context context, String imgId, int index) {
			super(imgId);
			this.imgId = imgId;
			this.index = index;
		}

	}

}
